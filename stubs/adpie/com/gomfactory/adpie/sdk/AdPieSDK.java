// Stand-in for the AdPie SDK (com.gomfactory.adpie:adpie-sdk): SDK init with an app id. Loads fill a slot id once initialised (error 100 = no
// ad for an empty slot id, 101 = not initialised); answers come on the main thread.
package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdPieSDK {
    public static final int ERROR_NO_AD = 100;
    public static final int ERROR_NOT_INITIALIZED = 101;
    private static final AdPieSDK INSTANCE = new AdPieSDK();
    private String appId = null;

    public static AdPieSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String id) {
        appId = (context == null || id == null || id.isEmpty()) ? null : id;
    }

    public boolean isInitialized() {
        return appId != null;
    }

    static int check(String slotId) {
        if (!INSTANCE.isInitialized()) return ERROR_NOT_INITIALIZED;
        return (slotId == null || slotId.isEmpty()) ? ERROR_NO_AD : 0;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
