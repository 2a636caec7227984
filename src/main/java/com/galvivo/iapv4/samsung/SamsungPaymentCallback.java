/*
 * When Samsung's payment flow reports back through onPayment, the ErrorVo and the PurchaseVo go,
 * unchanged and together with the stored Function2 callback, to the static
 * GalaxyStoreHelper.Companion.handlePayment, which does all the handling.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import kotlin.jvm.functions.Function2;

/**
 * Samsung payment listener that forwards to a Function2 callback.
 */
public final class SamsungPaymentCallback implements OnPaymentListener {
    public final Function2 callback;

    public SamsungPaymentCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        GalaxyStoreHelper.Companion.handlePayment(callback, errorVo, purchaseVo);
    }
}
