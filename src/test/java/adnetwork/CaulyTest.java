package adnetwork;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.interstitial.InterstitialListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static org.junit.Assert.assertEquals;

/** Cauly reports only failures: an app code Cauly has no ad for ends the banner and the interstitial as failed. */
@RunWith(RobolectricTestRunner.class)
public class CaulyTest {
    private static final String CAULY = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";

    @Rule
    public final AdServerRule ads = new AdServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void bannerWithoutAnAdFails() throws Exception {
        ads.server().zone("banner-cauly", "waterfall", AdServer.ad(CAULY, "", 1, 100));
        BaseAdView banner = new BaseAdView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(View.generateViewId());
        parent.addView(banner);
        activity.setContentView(parent);
        banner.setAdInfo("banner-cauly");
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { events.add("load"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });

        banner.load();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void interstitialWithoutAnAdFails() throws Exception {
        ads.server().zone("interstitial-cauly", "waterfall", AdServer.ad(CAULY, "", 1, 100));
        BaseInterstitial interstitial = new BaseInterstitial(activity);
        interstitial.setAdInfo("interstitial-cauly");
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onFailedAd() { events.add("fail"); }
        });

        interstitial.load();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);
    }
}
