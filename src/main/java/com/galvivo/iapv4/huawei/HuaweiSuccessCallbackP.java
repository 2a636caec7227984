/*
 * When a Huawei consume task succeeds, onSuccess passes the stored Function2 callback and the
 * ConsumeOwnedPurchaseResult unchanged to HuaweiStoreHelper.consumeOwnedPurchaseSuccess, so the
 * handling of a consumed purchase and the reply to the callback live in that method.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

import kotlin.jvm.functions.Function2;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with a Function2 callback.
 */
public final class HuaweiSuccessCallbackP implements OnSuccessListener<ConsumeOwnedPurchaseResult> {
    public final HuaweiStoreHelper storeHelper;
    public final Function2 callback;

    public HuaweiSuccessCallbackP(HuaweiStoreHelper storeHelper, Function2 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ConsumeOwnedPurchaseResult result) {
        storeHelper.consumeOwnedPurchaseSuccess(callback, result);
    }
}
