// Stand-in for Google Mobile Ads (play-services-ads): how the stand-in serves: an ad unit id fills, an empty one is an invalid request;
// callbacks come on the main thread, as the SDK's do.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdHost {
    private AdHost() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** null when the ad unit fills, else the load error. */
    public static LoadAdError check(String adUnitId, AdRequest request) {
        if (request == null || adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: missing ad unit id.", "com.google.android.gms.ads");
        }
        if (!MobileAds.isInitialized()) {
            MobileAds.initialize(null);
        }
        return null;
    }
}
