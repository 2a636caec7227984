// Stand-in for Huawei HMS IAP: reads the return code and message of a resolution screen's answer.
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    private IapClientHelper() {}
    public static int parseRespCodeFromIntent(Intent data) { return data == null ? 1 : data.getIntExtra("returnCode", 1); }
    public static String parseRespMessageFromIntent(Intent data) { return data == null ? "" : data.getStringExtra("errMsg"); }
}
