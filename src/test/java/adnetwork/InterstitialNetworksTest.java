/*
 * Runs one test per network row. Each loads a single-entry interstitial zone and expects exactly
 * "load" and isLoaded. It then shows the ad, waits for "close", and requires "show" as the second
 * event. The adop-html row closes its HTML ad through clickClose. The static await here is the
 * polling helper that the other network tests import.
 */
package adnetwork;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prilatec.adapter.fnc.interstitial.InterstitialAdopActivity;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.interstitial.InterstitialListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An interstitial zone served by one network loads through that network's adapter, shows and closes. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialNetworksTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        return Arrays.asList(new Object[][]{
                {"adop-html", "2d4833cf-330b-11e8-bbc3-02c31b446301", "<!DOCTYPE html><html><body>ad</body></html>", ""},
                {"adpie", "c7923801-a94e-11ea-8e02-021baddf8c08", "app-1", "slot-1"},
                {"pangle", "640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", "code-1"},
                {"fyber", "b0745bea-6069-11eb-8e02-021baddf8c08", "app-1", "spot-1"},
                {"tapjoy", "6c470ac8-6069-11eb-8e02-021baddf8c08", "key-1", "placement-1"},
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
     * The name is used only to form the zone, e.g. "tapjoy" gives "interstitial-tapjoy".
     */
    public InterstitialNetworksTest(String name, String adtype, String adcode, String pubid) {
        this.adtype = adtype;
        this.adcode = adcode;
        this.pubid = pubid;
        this.zone = "interstitial-" + name;
    }

    /**
     * Polls the condition for up to 10,000 ms. Before each retry it idles the main looper, so
     * runnables posted there execute, then sleeps 20 ms. A condition that is already true returns
     * without idling, and a timeout fails the test with an AssertionError.
     */
    public static void await(BooleanSupplier what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!what.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the Adop HTML ad the show started and clicks the creative's close (window.adop.closeBtnClick()). */
    private static void clickClose(Activity activity) throws Exception {
        // Builds the ad activity from the next intent the test activity started;
        // getNextStartedActivity removes that intent, so it can be taken only once.
        Activity ad = Robolectric.buildActivity(InterstitialAdopActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView is expected as the first child of the content view's first child.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The object the page registered under the JavaScript name "adop". Its closeBtnClick is
        // invoked by reflection, and setAccessible allows the call even if the interface class
        // isn't public.
        Object adop = shadowOf(page).getJavascriptInterface("adop");
        Method close = adop.getClass().getMethod("closeBtnClick");
        close.setAccessible(true);
        close.invoke(adop);
    }

    @Test
    public void loadsShowsAndCloses() throws Exception {
        JSONObject entry = AdServer.ad(adtype, adcode, 1, 100).put("pubid", pubid);
        ads.server().zone(zone, "waterfall", entry);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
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
        assertEquals(Arrays.asList("load"), events);
        assertTrue(interstitial.isLoaded());

        interstitial.show();
        // Only the adop-html row's adtype starts with this prefix; every other row reaches "close"
        // through await alone.
        if (adtype.startsWith("2d4833cf")) clickClose(activity);
        await(() -> events.contains("close"));
        // Only the second event is pinned; events recorded after "show", besides the awaited
        // "close", are not checked.
        assertEquals("show", events.get(1));
    }
}
