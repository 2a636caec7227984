/*
 * Exercises each ad format of the SDK against the ad server from AdServerRule. Each test registers
 * a zone with one or more network entries and builds an ad object for that zone. It then records
 * the listener callbacks as strings in heard. Because the SDK reports back asynchronously, await
 * polls a condition while idling the main looper. awaitHeard waits for a callback through await,
 * and awaitLogs waits for the server to have logged given event types. shownEvent reads back which
 * network id the server logged as shown, so tests can check which waterfall or bidding entry won.
 */
package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;
import adnetwork.AdServerRule;
import adserver.AdServer;

import android.app.Activity;
import android.os.Looper;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.appopen.BaseAppOpen;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial;
import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;
import com.prilatec.sdk.userinfo.consent.GoogleGDPRConsent;
import com.prilatec.sdk.userinfo.consent.GoogleGDPRListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import p.g.a.d.e;

/** The ad SDK's jobs against the ad server stand-in (needs the hosts file and port 443: see README). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdSdkTest {
    /**
     * Network ids passed as the first argument of AdServer.ad. The adtype of the shown event is
     * compared against them to tell which entry was shown.
     */
    static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    static final String ADMANAGER = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    @Rule
    public AdServerRule ads = new AdServerRule();
    /**
     * Taken from the rule in setUp, so each test registers zones on that rule's server.
     */
    AdServer server;
    Activity activity;
    /**
     * Callback names in the order they arrive. Several tests compare it with an exact list, so any
     * extra or repeated callback fails them.
     */
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = ads.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls done every 20 ms, idling the main looper before each timeout check so posted callbacks
     * can run. After 20,000 ms of wall time it gives up with an AssertionError. If done is already
     * true, it returns without idling.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    void awaitHeard(String what) throws Exception {
        await(() -> heard.contains(what));
    }

    /**
     * Waits until the server's logged types for this ad type and zone include every given type.
     * Neither order nor extra types are checked.
     */
    void awaitLogs(String adType, String zone, String... types) throws Exception {
        await(() -> server.logTypes(adType, zone).containsAll(java.util.Arrays.asList(types)));
    }

    JSONObject shownEvent(String zone) {
        // Returns the first show event logged for the zone. get() throws if there is none, so
        // callers first wait for show with awaitLogs.
        return server.events().stream().filter(x -> "show".equals(x.optString("log_type")) && zone.equals(x.optString("zoneid"))).findFirst().get();
    }

    @Test
    public void adIdFallsBackToTheStoredInstallId() {
        // Two reads must return the same id, and isGetAdid must report N.
        String first = Common.getADID(activity);
        assertEquals(first, Common.getADID(activity));
        assertEquals("N", Common.isGetAdid());
    }

    @Test
    public void consentFormInTheEeaObtainsConsent() throws Exception {
        GoogleGDPRConsent consent = new GoogleGDPRConsent(activity);
        // Set up before requestConsentInfoUpdate. The test expects REQUIRED while the form loads
        // and OBTAINED once it is dismissed.
        consent.reset();
        consent.setDebug("test-device", true);
        consent.setListener(new GoogleGDPRListener() {
            // Each callback starts the next step: a successful update loads the form, and a loaded
            // form records the status and then shows it.
            public void onConsentInfoUpdateSuccess() { heard.add("update"); consent.loadForm(); }
            public void onConsentInfoUpdateFailure(e error) { heard.add("updateFail"); }
            public void onConsentFormLoadSuccess() { heard.add("form:" + consent.getConsentStatus()); consent.showForm(); }
            public void onConsentFormLoadFailure(e error) { heard.add("formFail"); }
            public void onConsentFormDismissed(e error) { heard.add("dismissed"); }
        });
        consent.requestConsentInfoUpdate();
        awaitHeard("dismissed");
        // The order is exact, so neither failure callback may fire.
        assertEquals(List.of("update", "form:" + GoogleGDPRConsent.ConsentStatus.REQUIRED, "dismissed"), heard);
        assertEquals(GoogleGDPRConsent.ConsentStatus.OBTAINED, consent.getConsentStatus());
    }

    @Test
    public void interstitialWaterfallSkipsZeroWeightAndFailedNetworks() throws Exception {
        // As the test's name says, the entry whose last number is 0 is skipped and the entry with
        // an empty unit fails. That leaves the third entry's network to fill.
        server.zone("zone-int", "waterfall", AdServer.ad(ADMOB, "unit-never", 1, 0),
                AdServer.ad(ADMOB, "", 2, 100), AdServer.ad(ADMANAGER, "unit-am", 3, 100));
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "zone-int");
        ad.setInterstitialListener(new InterstitialListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onShowAd() { heard.add("show"); }
            public void onCloseAd() { heard.add("close"); }
            public void onFailedAd() { heard.add("fail"); }
        });
        ad.load();
        awaitHeard("load");
        assertTrue(ad.isLoaded());
        ad.show();
        awaitHeard("close");
        assertEquals(List.of("load", "show", "close"), heard);
        // The server must log req and fail from the entry that could not load, along with load and
        // show, for this zone.
        awaitLogs("interstitial", "zone-int", "req", "fail", "load", "show");
        JSONObject shown = shownEvent("zone-int");
        // The adtype of the shown event shows that the third entry filled.
        assertEquals(ADMANAGER, shown.getString("adtype"));
    }

    @Test
    public void zoneWithoutFillReportsFailure() throws Exception {
        // A zone with no entries, so there is nothing to load.
        server.zone("zone-empty", "waterfall");
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "zone-empty");
        ad.setInterstitialListener(new InterstitialListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onShowAd() { }
            public void onCloseAd() { }
            public void onFailedAd() { heard.add("fail"); }
        });
        ad.load();
        awaitHeard("fail");
        // After the failure the ad must not count as loaded, and the server must log the failure.
        assertFalse(ad.isLoaded());
        awaitLogs("interstitial", "zone-empty", "fail");
    }

    /**
     * One listener shared by the reward tests. Each callback adds its own name to heard and
     * ignores the zone argument.
     */
    RewardListener rewardListener() {
        return new RewardListener() {
            public void onLoadAd(String z) { heard.add("load"); }
            public void onShowAd(String z) { heard.add("show"); }
            public void onFailedAd(String z) { heard.add("fail"); }
            public void onCompleteAd(String z) { heard.add("complete"); }
            public void onSkippedAd(String z) { heard.add("skip"); }
            public void onClickAd(String z) { heard.add("click"); }
            public void onOpenAd(String z) { heard.add("open"); }
            public void onCloseAd(String z) { heard.add("close"); }
        };
    }

    /** A reward for the zone, telling its events to heard. */
    com.prilatec.sdk.reward.BaseReward reward(String zone) {
        com.prilatec.sdk.reward.BaseReward reward = new com.prilatec.sdk.reward.BaseReward(activity);
        reward.setAdInfo(zone);
        reward.setRewardListener(rewardListener());
        return reward;
    }

    @Test
    public void rewardWaterfallMovesPastAFailureAndCompletes() throws Exception {
        // The first entry's empty unit fails, and the second entry fills.
        server.zone("zone-rw", "waterfall", AdServer.ad(ADMOB, "", 1, 100), AdServer.ad(ADMOB, "unit-rw", 2, 100));
        BidmadRewardAd ad = new BidmadRewardAd(activity, "zone-rw");
        ad.setRewardListener(rewardListener());
        ad.load();
        awaitHeard("load");
        ad.show();
        awaitHeard("close");
        // open falls between show and complete. The first entry's failure must not reach the
        // listener; it only appears in the server's fail log.
        assertEquals(List.of("load", "show", "open", "complete", "close"), heard);
        awaitLogs("reward", "zone-rw", "fail", "load", "show", "complete");
    }

    @Test
    public void rewardLifecycleAndShowBeforeALoadDoNotCrash() {
        // zone-none is never registered, and load is never called.
        com.prilatec.sdk.reward.BaseReward reward = reward("zone-none");
        reward.onPause();
        reward.onResume();
        reward.show();
        // The lifecycle calls and a show without a load must produce no callback at all.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void rewardLoadedFromFyberStillShowsAfterAPauseAndResume() throws Exception {
        // Runs the same flow for a waterfall zone and a bidding zone. heard is cleared on each
        // pass, so the exact-order check sees only that pass.
        for (String type : new String[]{"waterfall", "bidding"}) {
            heard.clear();
            server.zone("zone-fyber-" + type, type, AdServer.ad("b0745bea-6069-11eb-8e02-021baddf8c08", "app-1", 1, 100)
                    .put("pubid", "spot-1").put("adv_price", "100"));
            com.prilatec.sdk.reward.BaseReward reward = reward("zone-fyber-" + type);
            reward.load();
            awaitHeard("load");
            // Pause and resume between load and show, after which show must still deliver the full
            // sequence.
            reward.onPause();
            reward.onResume();
            reward.show();
            awaitHeard("close");
            // The type string is the assertion message, so a failure names the pass it came from.
            assertEquals(type, List.of("load", "show", "open", "complete", "close"), heard);
        }
    }

    @Test
    public void rewardLoadedFromTapjoyAndLeftUnshownDoesNotRefuseTheNextScreensLoad() throws Exception {
        server.zone("zone-tapjoy", "waterfall", AdServer.ad("6c470ac8-6069-11eb-8e02-021baddf8c08", "key-1", 1, 100).put("pubid", "placement-left"));
        com.prilatec.sdk.reward.BaseReward left = reward("zone-tapjoy");
        left.load();
        awaitHeard("load");
        // The first reward loads and is paused, but it is never shown.
        left.onPause();
        // Cleared so that only the second reward's callbacks are checked.
        heard.clear();
        com.prilatec.sdk.reward.BaseReward next = reward("zone-tapjoy");
        next.load();
        // Waits for the second reward's first callback, which must be load on its own rather than
        // fail.
        await(() -> !heard.isEmpty());
        assertEquals(List.of("load"), heard);
    }

    @Test
    public void rewardPangleInitFailureFailsTheLoad() throws Exception {
        server.zone("zone-pangle", "waterfall", AdServer.ad("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "", 1, 100).put("pubid", "code-1"));
        com.prilatec.sdk.reward.BaseReward reward = reward("zone-pangle");
        reward.load();
        // The load must end in fail with no callback before it, and the reward must not count as
        // loaded.
        awaitHeard("fail");
        assertEquals(List.of("fail"), heard);
        assertFalse(reward.isLoaded());
    }

    @Test
    public void rewardBiddingShowsTheHighestPrice() throws Exception {
        // A bidding zone: the second entry's adv_price of 300 beats the first entry's 100, so the
        // shown event must name ADMANAGER.
        server.zone("zone-bid", "bidding", AdServer.ad(ADMOB, "unit-low", 1, 100).put("adv_price", "100"),
                AdServer.ad(ADMANAGER, "unit-high", 2, 100).put("adv_price", "300"));
        com.prilatec.sdk.reward.BaseReward reward = reward("zone-bid");
        reward.load();
        awaitHeard("load");
        reward.show();
        awaitHeard("close");
        // Only checks that complete occurred, not the full order of callbacks.
        assertTrue(heard.contains("complete"));
        awaitLogs("reward", "zone-bid", "show");
        JSONObject shown = shownEvent("zone-bid");
        assertEquals(ADMANAGER, shown.getString("adtype"));
    }

    @Test
    public void rewardInterstitialCompletes() throws Exception {
        server.zone("zone-ri", "waterfall", AdServer.ad(ADMOB, "unit-ri", 1, 100));
        BaseRewardInterstitial ad = new BaseRewardInterstitial(activity);
        ad.setAdInfo("zone-ri");
        ad.setRewardInterstitialListener(new RewardInterstitialListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onShowAd() { heard.add("show"); }
            public void onCompleteAd() { heard.add("complete"); }
            public void onSkipAd() { heard.add("skip"); }
            public void onFailedAd() { heard.add("fail"); }
            public void onCloseAd() { heard.add("close"); }
        });
        ad.load();
        awaitHeard("load");
        ad.show();
        awaitHeard("close");
        // skip must not appear, and unlike the reward listener there is no open step in this
        // order.
        assertEquals(List.of("load", "show", "complete", "close"), heard);
        awaitLogs("rewardinterstitial", "zone-ri", "load", "show", "complete");
    }

    @Test
    public void bannerLoadsAndReportsAClick() throws Exception {
        server.zone("zone-banner", "waterfall", AdServer.ad(ADMOB, "unit-banner", 1, 100));
        BaseAdView banner = new BaseAdView(activity);
        banner.setAdInfo("zone-banner");
        banner.setAdViewListener(new AdViewListener() {
            public void onLoadAd(String network) { heard.add("load:" + network); }
            public void onFailedAd() { heard.add("fail"); }
            public void onClickAd() { heard.add("click"); }
        });
        // onceLoad starts a single load. The listener reports load: followed by the network name.
        banner.onceLoad();
        awaitHeard("load:AdMob");
        android.view.View creative = banner;
        // Descends through each ViewGroup's first child until it reaches a view that is not a
        // ViewGroup, and clicks that view as the creative.
        while (creative instanceof android.view.ViewGroup && !(creative instanceof android.widget.TextView))
            creative = ((android.view.ViewGroup) creative).getChildAt(0);
        creative.performClick();
        // Checked right after performClick without waiting, so the click callback must fire
        // synchronously.
        assertTrue(heard.contains("click"));
        awaitLogs("banner", "zone-banner", "load", "click");
    }

    @Test
    public void appOpenLoadsShowsAndCloses() throws Exception {
        server.zone("zone-open", "waterfall", AdServer.ad(ADMOB, "unit-open", 1, 100));
        BaseAppOpen ad = new BaseAppOpen(activity);
        ad.setAdInfo("zone-open");
        ad.setAppOpenListener(new AppOpenListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onShowAd() { heard.add("show"); }
            public void onCloseAd() { heard.add("close"); }
            public void onFailedAd() { heard.add("fail"); }
            public void onExpired() { heard.add("expired"); }
        });
        ad.load();
        awaitHeard("load");
        ad.show();
        awaitHeard("close");
        // expired must not fire between load and close.
        assertEquals(List.of("load", "show", "close"), heard);
        awaitLogs("appopen", "zone-open", "load", "show");
    }

    @Test
    public void nativeAdFillsTheAppLayoutAndReportsAClick() throws Exception {
        server.zone("zone-native", "waterfall", AdServer.ad(ADMOB, "unit-native", 1, 100));
        com.prilatec.sdk.nativead.BaseNativeAd ad = new com.prilatec.sdk.nativead.BaseNativeAd(activity);
        ad.setAdInfo("zone-native");
        // The layout and view ids come from the app's resources. The title, body and
        // call-to-action checks below read the views they name.
        ad.setViewForInteraction(com.teldeza.R.layout.ads_native_ad, com.teldeza.R.id.ads_native_main, com.teldeza.R.id.ads_native_icon,
                com.teldeza.R.id.ads_native_body, com.teldeza.R.id.ads_native_title, com.teldeza.R.id.ads_native_action);
        ad.setNativeListener(new com.prilatec.sdk.nativead.NativeListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onFailedAd() { heard.add("fail"); }
            public void onClickAd() { heard.add("click"); }
        });
        ad.load();
        awaitHeard("load");
        // For this unit the title reads Ad followed by the unit name, and the body is empty.
        assertEquals("Ad unit-native", ad.getTitleText().getText().toString());
        assertEquals("", ad.getBodyText().getText().toString());
        // Clicking the call-to-action view must report click at once, right after load.
        ad.getAdCallToAction().performClick();
        assertEquals(List.of("load", "click"), heard);
        awaitLogs("native", "zone-native", "load", "click");
    }

    @Test
    public void offerwallConnectsShowsAndSpendsCurrency() throws Exception {
        // Uses the same network id as the test of a paused, unshown reward, with pubid set to
        // offerwall.
        server.zone("zone-ow", "waterfall", AdServer.ad("6c470ac8-6069-11eb-8e02-021baddf8c08", "tj-key", 1, 100).put("pubid", "offerwall"));
        com.prilatec.sdk.offerwall.BaseOfferwall wall = new com.prilatec.sdk.offerwall.BaseOfferwall(activity, "zone-ow",
                new com.prilatec.sdk.offerwall.OfferwallInitListener() {
                    public void onInitSuccess() { heard.add("init"); }
                    public void onInitFail(String msg) { heard.add("initFail"); }
                });
        wall.setOfferwallAdListener(new com.prilatec.sdk.offerwall.OfferwallAdListener() {
            public void onLoadAd() { heard.add("load"); }
            public void onShowAd() { heard.add("show"); }
            public void onFailedAd() { heard.add("fail"); }
            public void onCloseAd() { heard.add("close"); }
        });
        wall.setOfferwallCurrencyListener(new com.prilatec.sdk.offerwall.OfferwallCurrencyListener() {
            public void onGetCurrencyBalanceSuccess(String name, int balance) { heard.add("balance:" + name); }
            public void onGetCurrencyBalanceFail(String msg) { heard.add("balanceFail"); }
            public void onSpendCurrencySuccess(String name, int spent) { heard.add("spent:" + spent); }
            public void onSpendCurrencyFail(String msg) { heard.add("spendFail"); }
        });
        // No init call is made in the test, so constructing the wall starts initialisation, and
        // everything else waits for it.
        awaitHeard("init");
        // Awards 50 units through the library directly, so there is a balance to spend.
        com.tapjoy.Tapjoy.awardCurrency(50, new com.tapjoy.TJAwardCurrencyListener() {
            public void onAwardCurrencyResponse(String name, int balance) { heard.add("awarded"); }
            public void onAwardCurrencyResponseFailure(String error) { }
        });
        awaitHeard("awarded");
        // Spending 30 of the 50 units succeeds. The spend of Integer.MAX_VALUE that follows
        // exceeds the balance and must fail.
        wall.spendCurrency(30);
        awaitHeard("spent:30");
        wall.spendCurrency(Integer.MAX_VALUE);
        awaitHeard("spendFail");
        // The balance callback must name the currency Coins.
        wall.getCurrencyBalance();
        awaitHeard("balance:Coins");
        wall.load();
        awaitHeard("load");
        wall.show();
        awaitHeard("close");
        // show must be heard before close.
        assertTrue(heard.indexOf("show") < heard.indexOf("close"));
        awaitLogs("offerwall", "zone-ow", "load", "show");
    }
}
