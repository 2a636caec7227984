package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;

import kotlin.jvm.b.p_2;

/**
 * Samsung product-details listener that forwards to a p_2 callback.
 */
public final class SamsungProductsDetailsCallback implements OnGetProductsDetailsListener {
    public final p_2 callback;

    public SamsungProductsDetailsCallback(p_2 callback) {
        this.callback = callback;
    }
}
