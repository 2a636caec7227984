/*
 * Robolectric tests drive each AdKit ad unit through load, show and close against a zone the
 * AdServerRule serves. One shared EventHandlers instance writes each callback's name into a
 * thread-safe list, and the asserts compare that list against the exact expected order. Before
 * each test, the init context that analytics needs is set, so ad watch logs can be counted. The
 * banner test also inspects the view hierarchy AdKit adds, to check placement, margins in dp and
 * visibility.
 */
package com.daldavel.hive.adkit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvivo.Analytics;
import com.prilerex.hivecore.HiveCoreInitProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adnetwork.AdServerRule;
import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AdKit's ad units (RewardVideo, Interstitial, AdaptiveBanner) load, show and report through
 * EventHandlers and, as ad watch logs, to Hive Analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnitsTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Written from ad callbacks and read by the polling await, so it must tolerate access from
     * several threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback appends only its own name, so one list records which events fired and in what
     * order.
     */
    private final EventHandlers handlers = new EventHandlers() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdFailed() { events.add("failed"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdOpening() { events.add("opening"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdReward() { events.add("reward"); }
    };

    @Before
    public void hiveContext() {
        // what the manifest's HiveInitProvider does at the app's start; Hive Analytics keeps its logs there
        HiveCoreInitProvider.Companion.setInitContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives the zone a waterfall with one ad of the given adtype and adds the placement id to that
     * ad's JSON, so loads of the unit under test can be filled.
     */
    private void serve(String zone, String adtype) throws Exception {
        ads.server().zone(zone, "waterfall", AdServer.ad(adtype, "app-1", 1, 100).put("pubid", "placement-1"));
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() throws Exception {
        serve("adkit-reward", "640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        AdKit.SetAdditionalInfo(new JSONObject().put("stage", 3));
        // The baseline is read before the unit is created, so the later assert counts only the
        // logs that this test's four events queue.
        int logs = Analytics.INSTANCE.getRemainAnalyticsLogCount();
        RewardVideo video = RewardVideo.Initialize(activity, "adkit-reward", handlers);
        video.LoadAd("stage-1");
        // Waits for the first callback only; the next assert then requires that nothing but the
        // load fired.
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(video.isLoaded());

        video.Show("stage-1");
        // Closed is the last event of a show, so waiting for it ensures opening and reward have
        // already been recorded.
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "opening", "reward", "closed"), events);
        // each of the four events is an ad watch log queued by Hive Analytics
        assertEquals(logs + 4, Analytics.INSTANCE.getRemainAnalyticsLogCount());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        serve("adkit-interstitial", "2e88609b-d916-11e9-9e1d-02c31b446301");
        Interstitial interstitial = Interstitial.Initialize(activity, "adkit-interstitial", handlers);
        interstitial.LoadAd("stage-1");
        await(() -> !events.isEmpty());
        assertTrue(interstitial.isLoaded());

        interstitial.Show("stage-1");
        await(() -> events.contains("closed"));
        // The same show path as the reward video, but the sequence has no reward event.
        assertEquals(Arrays.asList("loaded", "opening", "closed"), events);
    }

    @Test
    public void adaptiveBannerLoadsAtTheBottomAndShowsAndHides() throws Exception {
        serve("adkit-banner", "5e0ce4ec-57ec-4dbd-9703-dc330d027c40");
        // The 50 is a bottom offset in dp: the assert below expects a bottom margin of 50 times
        // the display density, so at density 2 the margin would be 100 px.
        AdaptiveBanner banner = AdaptiveBanner.Initialize(activity, "adkit-banner", 50, handlers);
        AdaptiveBanner.LoadAd(banner, "stage-1");
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(banner.isLoaded());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's wrapper is taken as the last child added to the content view, with the ad
        // view as the wrapper's first child.
        RelativeLayout wrapper = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        View view = wrapper.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (50 * density), params.bottomMargin);
        // With no left offset given, the banner is centred horizontally.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        banner.setLeft(10);
        banner.setBottom(0);
        // Waits until the new left offset has been applied (10 dp, so 20 px at density 2), and
        // then expects the bottom margin to be 0 already.
        await(() -> ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin == (int) (10 * density));
        assertEquals(0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin);

        // Hiding sets the wrapper to GONE and showing sets it back to VISIBLE; both apply
        // asynchronously, hence the waits.
        AdaptiveBanner.Hide(banner);
        await(() -> wrapper.getVisibility() == View.GONE);
        AdaptiveBanner.Show(banner, "stage-1");
        await(() -> wrapper.getVisibility() == View.VISIBLE);
        banner.onPause();
        banner.onResume();
        // Hide reports closed and Show reports opening, while onPause and onResume add no events.
        assertEquals(Arrays.asList("loaded", "closed", "opening"), events);
    }
}
