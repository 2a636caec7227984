package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

import kotlin.jvm.functions.Function2;

/**
 * Samsung payment listener that forwards to a Function2 callback.
 */
public final class SamsungPaymentCallback implements OnPaymentListener {
    public final Function2 callback;

    public SamsungPaymentCallback(Function2 callback) {
        this.callback = callback;
    }
}
