/*
 * Registers a two-entry waterfall zone on the AdServer and loads a BaseInterstitial for it in a
 * Robolectric activity, recording listener events in a list. The test passes when the listener
 * sees exactly a load. The server must also receive a "fail" log naming the first entry's adtype,
 * so the first adapter's failure is logged while the interstitial still loads.
 */
package adnetwork;

import android.app.Activity;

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

/**
 * AppLovin is the real SDK, which can reach no AppLovin server here: its adapter reports the
 * failure and the waterfall moves on to the next network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @Test
    public void unreachableAppLovinFailsOverToTheNextNetwork() throws Exception {
        // The second entry uses the same adtype, adcode and pubid as the unity row of the network
        // tables, an adapter the other tests load successfully.
        ads.server().zone("interstitial-applovin", "waterfall",
                AdServer.ad("b45c4d16-fa13-11e9-9e1d-02c31b446301", "sdk-key-1", 1, 100).put("pubid", "zone-1"),
                AdServer.ad("2e88609b-d916-11e9-9e1d-02c31b446301", "game-1", 2, 0).put("pubid", "placement-1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A CopyOnWriteArrayList lets listener callbacks add events while the test thread reads
        // the list, without locking.
        List<String> events = new CopyOnWriteArrayList<>();
        BaseInterstitial interstitial = new BaseInterstitial(activity);
        interstitial.setAdInfo("interstitial-applovin");
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onFailedAd() { events.add("fail"); }
        });

        interstitial.load();
        // await idles the main looper between polls so callbacks posted there run; the first
        // entry's failure must not reach the listener, so only "load" may be present.
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("load"), events);
        // The failure log reaches the server asynchronously, so the test polls the server's events
        // instead of checking once.
        await(() -> ads.server().events().stream().anyMatch(e -> "fail".equals(e.optString("log_type"))
                && "b45c4d16-fa13-11e9-9e1d-02c31b446301".equals(e.optString("adtype"))));
    }
}
