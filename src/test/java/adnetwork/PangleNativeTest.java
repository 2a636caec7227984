/*
 * Runs two tests of a BaseNativeAd on a single-entry waterfall zone with the pangle adtype. With
 * app code "app-1", it loads, shows "Pangle code-1" as its title, and reports a click on its
 * call-to-action. With an empty app code, it reports a lone "fail". The nativeAd helper builds the
 * activity, binds the layout views and attaches the event recorder before either test calls load.
 */
package adnetwork;

import android.app.Activity;

import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.nativead.NativeListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.bidmad.adapter.R;
import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static org.junit.Assert.assertEquals;

/** A native zone served by Pangle fills the app's native views and reports a tap on them as a click. */
@RunWith(RobolectricTestRunner.class)
public class PangleNativeTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @Test
    public void fillsTheViewsAndReportsClicks() throws Exception {
        ads.server().zone("native-pangle", "waterfall",
                AdServer.ad("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", 1, 100).put("pubid", "code-1"));
        List<String> events = new CopyOnWriteArrayList<>();
        BaseNativeAd ad = nativeAd("native-pangle", events);

        ad.load();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("load"), events);
        // The expected title contains the pubid "code-1" from the zone entry.
        assertEquals("Pangle code-1", ad.getTitleText().getText().toString());

        // The events are checked right after performClick, so the click has to be reported
        // synchronously.
        ad.getAdCallToAction().performClick();
        assertEquals(Arrays.asList("load", "click"), events);
    }

    @Test
    public void anSdkThatFailsToInitializeFails() throws Exception {
        // An empty app id makes the Pangle SDK's init fail.
        ads.server().zone("native-pangle-noinit", "waterfall",
                AdServer.ad("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "", 1, 100).put("pubid", "code-1"));
        // Same adtype and pubid as the first test, so only the empty app code differs.
        List<String> events = new CopyOnWriteArrayList<>();
        BaseNativeAd ad = nativeAd("native-pangle-noinit", events);

        ad.load();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);
    }

    /** A native ad of the zone, shown in an activity, that adds each event it reports to events. */
    private static BaseNativeAd nativeAd(String zone, List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseNativeAd ad = new BaseNativeAd(activity);
        // The ad view is the whole content view, so it is attached before its views are bound and
        // before load.
        activity.setContentView(ad);
        // any layout of the app with the views a native ad needs
        ad.setViewForInteraction(R.layout.adop_reward_activity_portrait, R.id.adop_ad_image, R.id.adop_sound_button,
                R.id.adop_ad_desc, R.id.adop_ad_title, R.id.adop_link_button);
        // The zone named here is the one each test registered on the server just before.
        ad.setAdInfo(zone);
        // Each callback appends its event name, in the order the ad reports them.
        ad.setNativeListener(new NativeListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });
        return ad;
    }
}
