/*
 * Runs a reward ad through BaseReward against the AdServerRule server, with the zone's waterfall
 * returning a single template ad. show() loads the ad, waits for the load event and the impression
 * log request, then shows it and builds the RewardAdopActivity that the show started. One test
 * lets the ad run into RewardAdopCard and backs out of that card; the other presses back on the ad
 * after one second. The recorder appends each listener callback to events, and each test checks
 * their full order.
 */
package com.prilatec.adapter.fnc.reward.atom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prilatec.sdk.reward.BaseReward;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adnetwork.AdServerRule;
import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static adnetwork.RewardNetworksTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Adop reward ad (network 143e7311): RewardAdopActivity shows the ad for its interval, then the
 * end card completes and closes it; leaving the ad early skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdopActivityTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    /**
     * A CopyOnWriteArrayList so callbacks can append from another thread while await and the
     * assertions read it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * launches.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private RewardAdopActivity show(String zone) throws Exception {
        JSONObject ad = new JSONObject().put("ety", "tem").put("et", "<html><body>card</body></html>").put("in", "3")
                .put("ui", "u1").put("ii", "i1").put("clk", "https://adop.cc/landing.html");
        // Each test uses its own zone name, so the waterfalls registered on the server stay
        // separate.
        ads.server().zone(zone, "waterfall", AdServer.ad("143e7311-4538-11e9-9e1d-02c31b446301", ad.toString(), 1, 100));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseReward reward = new BaseReward(host);
        reward.setAdInfo(zone);
        reward.setRewardListener(recorder(events));
        reward.load();
        // load() finishes off the test thread, and the first recorded event must be load.
        await(() -> !events.isEmpty());
        assertEquals("load", events.get(0));
        // Waits for the impression request, recognised by its imp_v path prefix and the ty=imp
        // suffix.
        await(() -> ads.server().requests().stream().anyMatch(r -> r.startsWith("atomvideolog.adop.cc/imp_v") && r.endsWith("&ty=imp")));

        reward.show();
        // The show starts RewardAdopActivity through the application, and building it from that
        // intent runs its create and resume.
        return Robolectric.buildActivity(RewardAdopActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void watchedToTheEndCardCompletesAndCloses() throws Exception {
        RewardAdopActivity activity = show("adop-complete");
        // Before any time passes, showing the ad has produced show and open and nothing more.
        assertEquals(Arrays.asList("load", "show", "open"), events);

        // After 4 seconds on the looper clock, the ad activity has finished itself and started the
        // end card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        RewardAdopCard card = Robolectric.buildActivity(RewardAdopCard.class, nextStarted()).setup().get();
        // Backing out of the card sends complete and then close.
        card.onBackPressed();

        assertEquals(Arrays.asList("load", "show", "open", "complete", "close"), events);
    }

    @Test
    public void leftEarlySkipsAndCloses() throws Exception {
        RewardAdopActivity activity = show("adop-skip");
        // Only 1 second passes, so the ad has not run its course when back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();

        assertEquals(Arrays.asList("load", "show", "open", "skip", "close"), events);
        assertTrue(activity.isFinishing());
    }
}
