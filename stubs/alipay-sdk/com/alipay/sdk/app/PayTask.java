// Stand-in for Alipay SDK: takes over Alipay cashier URLs loaded in a web view. Alipay is not on this
// device, so a taken-over payment always ends unpaid (6001, canceled) and the page stays where it was.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) { this.activity = activity; }

    /** True when the URL is an Alipay cashier page (the web view must not load it); the outcome follows through the callback. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) return false;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(new H5PayResultModel("6001", "")));
        return true;
    }
}
