package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function2;

/**
 * Huawei task failure listener that keeps the HuaweiStoreHelper together with a Function2 callback.
 */
public final class HuaweiFailureListenerP implements OnFailureListener {
    public final HuaweiStoreHelper storeHelper;
    public final Function2 callback;

    public HuaweiFailureListenerP(HuaweiStoreHelper storeHelper, Function2 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        storeHelper.consumeOwnedPurchaseFailure(callback, e);
    }
}
