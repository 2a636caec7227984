// Stand-in for the Vungle SDK 6 (com.vungle:publisher-sdk-android, under the names its callers use): init with an app id (an empty one fails), load, play. A placement loads once
// initialised (an empty placement id: no ad served); playing a loaded one plays it through on the main thread: start,
// creative id, viewed, rewarded, end. Callbacks come on the main thread.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static String appId = null;
    static Context appContext;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(String id, Context context, InitCallback callback) {
        final boolean ok = context != null && id != null && !id.isEmpty();
        if (ok) {
            appId = id;
            appContext = context.getApplicationContext();
        }
        post(() -> {
            if (ok) callback.onSuccess();
            else callback.onError(new VungleException(VungleException.INVALID_APP_ID));
        });
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    static VungleException check(String placementId) {
        if (!isInitialized()) return new VungleException(VungleException.VUNGLE_NOT_INTIALIZED);
        if (placementId == null || placementId.isEmpty()) return new VungleException(VungleException.NO_SERVE);
        return null;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        final VungleException error = check(placementId);
        post(() -> {
            if (error != null) {
                callback.onError(placementId, error);
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Empty in this stub, so all five values are dropped; the Vungle SDK keeps the user id for its
     * reward callbacks and uses the other texts in the dialog it shows when a rewarded ad is
     * closed early.
     */
    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        final boolean ready = loaded.remove(placementId);
        post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                return;
            }
            callback.onAdStart(placementId);
            callback.creativeId("creative-" + placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
