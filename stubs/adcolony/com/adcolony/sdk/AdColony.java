// Stand-in for the AdColony SDK (com.adcolony:sdk, under the names its callers use): configure with an app id (an empty one fails: configure returns false), then
// request full-screen ads and banners by zone id. A zone fills once configured (an empty zone id is not filled);
// answers come on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static String appId = null;
    private static Context appContext;
    private static AdColonyAppOptions options;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * In this stub any non-empty id is accepted at once; AdColony checks the app with its servers.
     */
    private static boolean configure(Context context, AdColonyAppOptions appOptions, String id) {
        if (context == null || id == null || id.isEmpty()) return false;
        appId = id;
        appContext = context.getApplicationContext();
        options = appOptions;
        return true;
    }

    public static boolean configure(Activity activity, AdColonyAppOptions appOptions, String id) {
        return configure((Context) activity, appOptions, id);
    }

    public static boolean configure(Application application, AdColonyAppOptions appOptions, String id) {
        return configure((Context) application, appOptions, id);
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    private static boolean fills(String zoneId) {
        return appId != null && zoneId != null && !zoneId.isEmpty();
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    /**
     * The zone fills on the next main-loop turn for any non-empty zone id, with no ad request to
     * AdColony's servers.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions adOptions) {
        final boolean filled = fills(zoneId);
        final AdColonyRewardListener reward = rewardListener;
        post(() -> {
            if (filled) listener.j(new AdColonyInterstitial(zoneId, listener, reward));
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return appId != null;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        final boolean filled = fills(zoneId);
        post(() -> {
            if (filled) listener.k(new AdColonyAdView(appContext, zoneId, listener));
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return appId != null;
    }
}
