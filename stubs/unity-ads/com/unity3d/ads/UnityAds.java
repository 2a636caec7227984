// Stand-in for Unity Ads (com.unity3d.ads:unity-ads): init with a game id (an empty one fails), load and show by placement id. A
// placement loads once initialised (an empty placement id is NO_FILL); showing a loaded placement plays it through on
// the main thread (start, then complete COMPLETED). Callbacks come on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT, INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static String gameId = null;
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static void initialize(Context context, String id, IUnityAdsInitializationListener listener) {
        final boolean ok = context != null && id != null && !id.isEmpty();
        if (ok) gameId = id;
        post(() -> {
            if (listener == null) return;
            if (ok) listener.onInitializationComplete();
            else listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "invalid game id");
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialised");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        final boolean ready = activity != null && loaded.remove(placementId);
        post(() -> {
            if (listener == null) return;
            if (!ready) {
                // Every refusal reports NOT_READY here, even before initialisation or with a null
                // activity. Unity Ads reports NOT_INITIALIZED or INVALID_ARGUMENT in those cases.
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
