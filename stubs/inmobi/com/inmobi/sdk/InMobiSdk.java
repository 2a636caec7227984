// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, under the names its callers use): init with an account id; an empty one fails. The answer comes on the main thread.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    private static String accountId = null;
    private static JSONObject consent = null;

    private InMobiSdk() {
    }

    public static void init(Context context, String id, JSONObject consentObject, SdkInitializationListener listener) {
        final boolean ok = context != null && id != null && !id.isEmpty();
        accountId = ok ? id : null;
        // Only stored; the InMobi SDK uses it as the user's GDPR consent for ads.
        consent = consentObject;
        post(() -> listener.onInitializationComplete(ok ? null : new Error("Invalid account id")));
    }

    public static boolean isSDKInitialized() {
        return accountId != null;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
