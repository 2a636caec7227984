/*
 * When a Huawei purchase-intent task succeeds, onSuccess passes the stored Function3 callback and
 * the PurchaseIntentResult unchanged to HuaweiStoreHelper.createPurchaseIntentSuccess, so this
 * class holds no logic and the handling of the intent lives in the helper.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import kotlin.jvm.functions.Function3;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with a Function3 callback.
 */
public final class HuaweiSuccessHelperCallback implements OnSuccessListener<PurchaseIntentResult> {
    public final HuaweiStoreHelper storeHelper;
    public final Function3 callback;

    public HuaweiSuccessHelperCallback(HuaweiStoreHelper storeHelper, Function3 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PurchaseIntentResult result) {
        storeHelper.createPurchaseIntentSuccess(callback, result);
    }
}
