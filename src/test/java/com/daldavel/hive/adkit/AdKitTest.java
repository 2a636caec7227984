/*
 * Robolectric tests call AdKit's static start-up and banner entry points the way a host would,
 * against ads served by the AdServerRule. Each test gets a new plain Activity. The asserts check
 * three things: the consent-form path ends initialised with consent recorded, a consent state that
 * is set reads back at once, and a banner created on the launcher activity reports exactly one
 * load.
 */
package com.daldavel.hive.adkit;

import android.app.Activity;
import android.os.Looper;

import com.galvivo.base.HiveInitProvider;
import com.teldeza.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adnetwork.AdServerRule;
import adserver.AdServer;

import static adnetwork.InterstitialNetworksTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdKit's consent and ads start-up, as the host calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdKitTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    /**
     * JUnit makes a new test instance for every test method, so each test gets a freshly built and
     * set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs the tasks already posted to the main looper, so that work AdKit posted from its calls
     * happens before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentFormInTheEeaRecordsConsentThenStartsAds() {
        AdKit.InitializeWithShowGDPRConsent(activity, true, "test-device", true, null);
        // The looper is idled several times before asserting, so start-up steps that AdKit posts
        // to the main thread get the chance to run.
        for (int i = 0; i < 5; i++) idle();

        assertTrue(AdKit.IsInitialzed());
        assertEquals(1, AdKit.GetConsentState());
    }

    @Test
    public void setConsentStateIsReadBack() {
        // The consent state of 1 given here is read back straight away with no looper idle, so
        // AdKit records it before Initialize returns.
        AdKit.InitializeWithSetConsentState(activity, false, 1, null);
        assertEquals(1, AdKit.GetConsentState());

        AdKit.SetConsentState(0);
        assertEquals(0, AdKit.GetConsentState());
        assertEquals("https://adnetwork.example/privacy_policy.html", AdKit.GetPrivacyPolicyURL());
    }

    @Test
    public void adaptiveBannerLoadsOnTheLauncher() throws Exception {
        // Gives the zone used below a waterfall holding a single ad, with the placement id added
        // to that ad's JSON.
        ads.server().zone("adkit-banner", "waterfall", AdServer.ad("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "app-1", 1, 100).put("pubid", "placement-1"));
        // A thread-safe list, because the handler may add to it on a different thread from the one
        // that polls it in await.
        List<String> events = new CopyOnWriteArrayList<>();
        // The init provider is set up before the launcher activity is built, as it would be when
        // the app starts.
        Robolectric.setupContentProvider(HiveInitProvider.class);
        AdaptiveBanner banner = AdaptiveBanner.Initialize(Robolectric.buildActivity(MainActivity.class).setup().get(), "adkit-banner", 50,
                new EventHandlers() { @Override public void onAdLoaded() { events.add("loaded"); } });
        AdaptiveBanner.LoadAd(banner, "stage-1");
        // Polls until the first event arrives; the next assert then requires that it was the only
        // one and that it was a load.
        await(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
    }
}
