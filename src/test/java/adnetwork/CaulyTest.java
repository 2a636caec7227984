/*
 * Drives the Cauly adapter through BaseAdView and BaseInterstitial. Each test registers a
 * single-entry waterfall zone with the CAULY adtype and a chosen app code, loads it, and checks
 * the shared events list. An empty app code yields a lone "fail". With "app-1", the banner gets a
 * CaulyAdView and the server logs its load, and the interstitial loads, shows and closes. One test
 * loads an unparented banner, attaches it afterwards, and checks that no further event arrives.
 */
package adnetwork;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.fsn.cauly.CaulyAdView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Cauly app code with an ad loads the banner and the interstitial (which then shows and closes); an empty one fails both. */
@RunWith(RobolectricTestRunner.class)
public class CaulyTest {
    /**
     * The adtype id that selects this adapter in a zone entry.
     */
    private static final String CAULY = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";

    @Rule
    public final AdServerRule ads = new AdServerRule();

    /**
     * JUnit builds a new test instance per test, so each test gets its own activity and an empty
     * event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Gives the banner a parent and makes it the content view before loading, then returns after
     * the first event, leaving the assertions to the caller.
     */
    private BaseAdView loadBanner(String zone, String appCode) throws Exception {
        ads.server().zone(zone, "waterfall", AdServer.ad(CAULY, appCode, 1, 100));
        BaseAdView banner = new BaseAdView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(View.generateViewId());
        parent.addView(banner);
        activity.setContentView(parent);
        banner.setAdInfo(zone);
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { events.add("load"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });

        banner.load();
        await(() -> !events.isEmpty());
        return banner;
    }

    /**
     * Needs no parent view; like loadBanner, it returns once the first event arrives.
     */
    private BaseInterstitial loadInterstitial(String zone, String appCode) throws Exception {
        ads.server().zone(zone, "waterfall", AdServer.ad(CAULY, appCode, 1, 100));
        BaseInterstitial interstitial = new BaseInterstitial(activity);
        interstitial.setAdInfo(zone);
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onFailedAd() { events.add("fail"); }
        });

        interstitial.load();
        await(() -> !events.isEmpty());
        return interstitial;
    }

    @Test
    public void bannerWithoutAnAdFails() throws Exception {
        loadBanner("banner-cauly", "");
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void bannerWithAnAdShowsAndLogsItsLoad() throws Exception {
        BaseAdView banner = loadBanner("banner-cauly-ad", "app-1");
        assertEquals(Arrays.asList("load"), events);
        // The adapter's view sits one level down: the banner's first child is a group whose first
        // child must be the CaulyAdView.
        assertTrue(((ViewGroup) banner.getChildAt(0)).getChildAt(0) instanceof CaulyAdView);
        // The server's "load" log arrives asynchronously, so the test polls logTypes for this
        // banner zone.
        await(() -> ads.server().logTypes("banner", "banner-cauly-ad").contains("load"));
    }

    @Test
    public void bannerLoadedBeforeItHasAParentFailsOnceAndLaterCallbacksAreIgnored() throws Exception {
        // The empty app code makes the load fail while the banner still has no parent.
        ads.server().zone("banner-cauly-orphan", "waterfall", AdServer.ad(CAULY, "", 1, 100));
        BaseAdView banner = new BaseAdView(activity);
        banner.setAdInfo("banner-cauly-orphan");
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { events.add("load"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });

        banner.load();
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);

        // Attaching the banner now lets the Cauly view request its ad; its failure must not crash.
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(banner);
        activity.setContentView(parent);
        // Uses the same nesting as the attached case, so the adapter's view must exist even though
        // the load already failed.
        View cauly = ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        await(cauly::isAttachedToWindow);
        // Draining the main looper runs whatever the attached view posted, before the list is
        // checked for an unchanged single "fail".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void interstitialWithoutAnAdFails() throws Exception {
        loadInterstitial("interstitial-cauly", "");
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void interstitialWithAnAdLoadsShowsAndCloses() throws Exception {
        // The returned interstitial is shown directly, and the test waits for "close"; exactly
        // load, show and close must be recorded, in that order.
        loadInterstitial("interstitial-cauly-ad", "app-1").show();
        await(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }
}
