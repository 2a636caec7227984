// Stand-in for the ironSource mediation SDK 7.x (com.ironsource.sdk:mediationsdk): init with an app key
// (an empty one initialises nothing) for the ad units named (none named: all). Once a unit is
// initialised, a load fills (rewarded video, interstitial, banner with a placement) and the offerwall is
// available; showing plays through on the main thread as a viewer would: rewarded video opened,
// started, ended, rewarded, closed; interstitial opened, shown, closed; offerwall opened, closed.
// Callbacks come on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, String> metaData = new HashMap<>();
    private static String advertiserId;
    private static String userId;
    private static RewardedVideoManualListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static boolean rewardedVideoReady;
    private static boolean interstitialReady;

    private IronSource() {}

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static IronSourceError notInitialized(String unit) {
        return new IronSourceError(508, unit + " - init() had failed");
    }

    public static synchronized String getAdvertiserId(Context context) {
        // A random UUID made once per process, where ironSource returns the device's advertising
        // ID.
        if (advertiserId == null) advertiserId = UUID.randomUUID().toString();
        return advertiserId;
    }

    public static synchronized void setUserId(String id) { userId = id; }

    public static synchronized void setMetaData(String key, String value) { metaData.put(key, value); }

    public static synchronized void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        // Any non-empty key initialises here; ironSource checks the key with its server.
        if (appKey == null || appKey.isEmpty()) return;
        if (adUnits.length == 0) adUnits = AD_UNIT.values();
        for (AD_UNIT unit : adUnits) {
            initialized.add(unit);
            if (unit == AD_UNIT.OFFERWALL) {
                post(() -> { if (offerwallListener != null) offerwallListener.onOfferwallAvailable(true); });
            }
        }
    }

    // rewarded video (manual load)

    public static synchronized void setManualLoadRewardedVideo(RewardedVideoManualListener listener) { rewardedVideoListener = listener; }

    /**
     * Every load after init fills here; in ironSource a load can also fail with no fill.
     */
    public static synchronized void loadRewardedVideo() {
        final RewardedVideoManualListener listener = rewardedVideoListener;
        final boolean ok = initialized.contains(AD_UNIT.REWARDED_VIDEO);
        if (ok) rewardedVideoReady = true;
        post(() -> {
            if (listener == null) return;
            if (ok) {
                listener.onRewardedVideoAvailabilityChanged(true);
                listener.onRewardedVideoAdReady();
            } else {
                listener.onRewardedVideoAdLoadFailed(notInitialized("Rewarded Video"));
            }
        });
    }

    public static synchronized boolean isRewardedVideoAvailable() { return rewardedVideoReady; }

    public static synchronized void showRewardedVideo(String placementName) {
        final RewardedVideoManualListener listener = rewardedVideoListener;
        final boolean ready = rewardedVideoReady;
        rewardedVideoReady = false;
        final Placement placement = new Placement(placementName);
        // Nothing is shown; all callbacks run in one main-thread task, not across a full-screen ad
        // as in ironSource.
        post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAvailabilityChanged(false);
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
        });
    }

    // interstitial

    public static synchronized void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

    public static synchronized void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        final boolean ok = initialized.contains(AD_UNIT.INTERSTITIAL);
        if (ok) interstitialReady = true;
        post(() -> {
            if (listener == null) return;
            if (ok) listener.onInterstitialAdReady();
            else listener.onInterstitialAdLoadFailed(notInitialized("Interstitial"));
        });
    }

    public static synchronized boolean isInterstitialReady() { return interstitialReady; }

    public static InterstitialPlacement getInterstitialPlacementInfo(String placementName) {
        // Any name gives a placement here; ironSource returns null for a placement not set up for
        // the app.
        return new InterstitialPlacement(placementName);
    }

    public static synchronized void showInterstitial(String placementName) {
        final InterstitialListener listener = interstitialListener;
        final boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            if (listener == null) return;
            if (!ready) {
                listener.onInterstitialAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));
                return;
            }
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    // banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static synchronized void loadBanner(IronSourceBannerLayout layout, String placementName) {
        final boolean ok = initialized.contains(AD_UNIT.BANNER) && !layout.destroyed;
        post(() -> {
            if (layout.listener == null) return;
            if (ok) {
                layout.fill(placementName);
                layout.listener.onBannerAdLoaded();
            } else {
                layout.listener.onBannerAdLoadFailed(notInitialized("Banner"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroyed = true;
        layout.removeAllViews();
    }

    // offerwall

    public static synchronized void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

    public static synchronized boolean isOfferwallAvailable() { return initialized.contains(AD_UNIT.OFFERWALL); }

    public static void showOfferwall() { showOfferwall("DefaultOfferWall"); }

    public static synchronized void showOfferwall(String placementName) {
        final OfferwallListener listener = offerwallListener;
        final boolean available = isOfferwallAvailable();
        post(() -> {
            if (listener == null) return;
            if (!available) {
                listener.onOfferwallShowFailed(new IronSourceError(509, "Show Fail - No offers to show"));
                return;
            }
            // The offerwall never credits here, so onOfferwallAdCredited is never called, unlike
            // ironSource.
            listener.onOfferwallOpened();
            listener.onOfferwallClosed();
        });
    }

    /**
     * Empty; in ironSource these pass the activity's pause and resume to the SDK and its ad
     * networks.
     */
    public static void onPause(Activity activity) { }

    public static void onResume(Activity activity) { }
}
