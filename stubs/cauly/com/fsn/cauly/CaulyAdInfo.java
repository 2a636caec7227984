// Stand-in for the Cauly SDK (com.fsn.cauly, under the names its callers use): the settings built by l.e(). An app code fills; an empty one is answered with
// error 200 (no ad).
package com.fsn.cauly;

import android.os.Handler;
import android.os.Looper;

public class CaulyAdInfo {
    public static final int ERROR_NO_AD = 200;
    final String appCode;
    final int width;
    final int height;

    CaulyAdInfo(l builder) {
        appCode = builder.appCode;
        width = builder.width;
        height = builder.height;
    }

    boolean fills() {
        return appCode != null && !appCode.isEmpty();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
