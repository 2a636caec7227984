// Stand-in for the Pangle SDK (com.pangle.global:ads-sdk): init and the ad manager. An app id initialises the SDK, an empty one fails;
// callbacks come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static boolean initSuccess = false;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        final boolean ok = context != null && config != null && config.getAppId() != null && !config.getAppId().isEmpty();
        initSuccess = ok;
        post(() -> {
            if (ok) callback.success();
            else callback.fail(4000, "app id is empty");
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
