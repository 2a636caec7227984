package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function3;

/**
 * Huawei task failure listener that keeps the HuaweiStoreHelper together with a Function3 callback.
 */
public final class HuaweiFailureListener implements OnFailureListener {
    public final HuaweiStoreHelper storeHelper;
    public final Function3 callback;

    public HuaweiFailureListener(HuaweiStoreHelper storeHelper, Function3 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        storeHelper.createPurchaseIntentFailure(callback, e);
    }
}
