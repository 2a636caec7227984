package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

import kotlin.jvm.b.p_2;

/**
 * Samsung payment listener that forwards to a p_2 callback.
 */
public final class SamsungPaymentCallback implements OnPaymentListener {
    public final p_2 callback;

    public SamsungPaymentCallback(p_2 callback) {
        this.callback = callback;
    }
}
