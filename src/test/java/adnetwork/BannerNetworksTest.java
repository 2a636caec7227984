/*
 * Runs the test once per row of networks(). Each row gives a network name, its adtype id, and the
 * adcode and pubid the AdServer returns for a single-entry banner zone. The test attaches a
 * BaseAdView to a content view, loads it, and expects exactly one "load" event and at least one
 * child view. It then finds the first view with a click listener and clicks it, expecting "click"
 * next. The adop-web row skips the click.
 */
package adnetwork;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;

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

/** A banner zone served by one network loads through its adapter into the banner view; a tap on the ad is a click. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BannerNetworksTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> networks() {
        // The row name gives both the test's display name and the zone suffix, e.g. "adfit" gives
        // zone "banner-adfit"; an empty pubid is still put into the entry.
        return Arrays.asList(new Object[][]{
                {"adop-web", "2d4833cf-330b-11e8-bbc3-02c31b446301", "<!DOCTYPE html><html><body>ad</body></html>", ""},
                {"adpie", "c7923801-a94e-11ea-8e02-021baddf8c08", "app-1", "slot-1"},
                {"adfit", "5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "client-1", ""},
                {"pangle", "640ab9f2-d8b8-11eb-8e02-021baddf8c08", "app-1", "code-1"},
                {"fyber", "b0745bea-6069-11eb-8e02-021baddf8c08", "app-1", "spot-1"},
                {"adcolony", "e0d7c94e-d391-11e9-9e1d-02c31b446301", "app-1", "zone-1"},
                {"unity", "2e88609b-d916-11e9-9e1d-02c31b446301", "game-1", "placement-1"},
                {"inmobi", "f32a2be4-476b-4ddb-85dc-27e98e81e111", "account-1", "1234"},
                {"ironsource", "defa83bc-d2e0-11ea-8e02-021baddf8c08", "key-1", "placement-1"},
                {"vungle", "1e1947d2-eff2-11e9-9e1d-02c31b446301", "app-1", "placement-1"},
        });
    }

    private final String name;
    private final String adtype;
    private final String adcode;
    private final String pubid;

    public BannerNetworksTest(String name, String adtype, String adcode, String pubid) {
        this.name = name;
        this.adtype = adtype;
        this.adcode = adcode;
        this.pubid = pubid;
    }

    /**
     * Depth-first search for the first view with an OnClickListener: it checks a view before its
     * children, visits children in index order, and returns null if the tree has none.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loadsIntoTheViewAndReportsClicks() throws Exception {
        // The zone holds only this entry, so the load succeeds only if this row's adapter fills
        // the banner.
        JSONObject entry = AdServer.ad(adtype, adcode, 1, 100).put("pubid", pubid);
        ads.server().zone("banner-" + name, "waterfall", entry);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new CopyOnWriteArrayList<>();
        BaseAdView banner = new BaseAdView(activity);
        // The banner gets a parent with a fresh id and becomes part of the content view before
        // loading, so it is attached to the window when the adapter adds its view.
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(View.generateViewId());
        parent.addView(banner);
        activity.setContentView(parent);
        banner.setAdInfo("banner-" + name);
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { events.add("load"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });

        banner.load();
        // Waits for the first callback; the assertion then requires it to be the only event and to
        // be a load.
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("load"), events);
        // A successful load must leave the adapter's view inside the banner.
        assertTrue(banner.getChildCount() > 0);

        View ad = clickable(banner);
        // The events are checked right after performClick without waiting, so the click has to be
        // reported synchronously.
        if (!name.equals("adop-web")) {
            ad.performClick();
            assertEquals(Arrays.asList("load", "click"), events);
        }
    }
}
