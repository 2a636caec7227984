/*
 * Runs one test per network row. Each registers a single-entry waterfall zone named "reward-" plus
 * the row name, loads a BaseReward, shows it, and waits for "close". It passes when "show" follows
 * the load and precedes "close", and "complete" precedes "close". Neither "skip" nor "fail" may
 * appear, while extra events such as "open" or "click" may appear anywhere. recorder turns every
 * RewardListener callback into an event name.
 */
package adnetwork;

import android.app.Activity;

import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.reward.RewardListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A rewarded (waterfall) zone served by one network loads through its adapter, shows, rewards and closes. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RewardNetworksTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        return Arrays.asList(new Object[][]{
                {"pangle", "640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", "code-1"},
                {"fyber", "b0745bea-6069-11eb-8e02-021baddf8c08", "app-1", "spot-1"},
                {"tapjoy", "6c470ac8-6069-11eb-8e02-021baddf8c08", "key-1", "placement-1"},
                {"adpie", "c7923801-a94e-11ea-8e02-021baddf8c08", "app-1", "slot-1"},
                {"adcolony", "e0d7c94e-d391-11e9-9e1d-02c31b446301", "app-1", "zone-1"},
                {"unity", "2e88609b-d916-11e9-9e1d-02c31b446301", "game-1", "placement-1"},
                {"inmobi", "f32a2be4-476b-4ddb-85dc-27e98e81e111", "account-1", "1234"},
                {"ironsource", "defa83bc-d2e0-11ea-8e02-021baddf8c08", "key-1", "placement-1"},
                {"vungle", "1e1947d2-eff2-11e9-9e1d-02c31b446301", "app-1", "placement-1"},
        });
    }

    private final String adtype;
    private final String adcode;
    private final String pubid;
    private final String zone;

    /**
     * The name is used only to form the zone, e.g. "vungle" gives "reward-vungle".
     */
    public RewardNetworksTest(String name, String adtype, String adcode, String pubid) {
        this.adtype = adtype;
        this.adcode = adcode;
        this.pubid = pubid;
        this.zone = "reward-" + name;
    }

    /**
     * Each callback appends a fixed name whatever zone id it receives, e.g. onCompleteAd gives
     * "complete", so the list keeps only the order of events.
     */
    public static RewardListener recorder(List<String> events) {
        return new RewardListener() {
            @Override public void onLoadAd(String zoneId) { events.add("load"); }
            @Override public void onShowAd(String zoneId) { events.add("show"); }
            @Override public void onFailedAd(String zoneId) { events.add("fail"); }
            @Override public void onCompleteAd(String zoneId) { events.add("complete"); }
            @Override public void onSkippedAd(String zoneId) { events.add("skip"); }
            @Override public void onClickAd(String zoneId) { events.add("click"); }
            @Override public void onOpenAd(String zoneId) { events.add("open"); }
            @Override public void onCloseAd(String zoneId) { events.add("close"); }
        };
    }

    @Test
    public void loadsShowsRewardsAndCloses() throws Exception {
        JSONObject entry = AdServer.ad(adtype, adcode, 1, 100).put("pubid", pubid);
        ads.server().zone(zone, "waterfall", entry);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
        BaseReward reward = new BaseReward(activity);
        reward.setAdInfo(zone);
        reward.setRewardListener(recorder(events));

        reward.load();
        // Waits for the first event; it must be the only one and a load, and isLoaded must agree.
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("load"), events);
        assertTrue(reward.isLoaded());

        reward.show();
        await(() -> events.contains("close"));
        // indexOf finds first occurrences, so "show" must come after index 0 and before the first
        // "close". Example: [load, open, show, complete, close] passes, while [load, close, show]
        // fails.
        assertTrue(events.toString(), events.indexOf("show") > 0 && events.indexOf("show") < events.indexOf("close"));
        // "complete" must be recorded before the first "close", so a reward reported only after
        // closing fails.
        assertTrue(events.toString(), events.contains("complete") && events.indexOf("complete") < events.indexOf("close"));
        // Each assertion uses the event list's text as its message, so a failure shows the whole
        // sequence.
        assertTrue(events.toString(), !events.contains("skip") && !events.contains("fail"));
    }
}
