// Stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk): SDK init, keyed by app id; an empty app id fails init.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static String appId = null;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String id, OnFyberMarketplaceInitializedListener listener) {
        final boolean ok = context != null && id != null && !id.isEmpty();
        appId = ok ? id : null;
        post(() -> listener.onFyberMarketplaceInitialized(ok
                ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                : OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID));
    }

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static void destroy() {
        appId = null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
