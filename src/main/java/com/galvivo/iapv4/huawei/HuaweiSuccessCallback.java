/*
 * When a Huawei product-info task succeeds, onSuccess passes the stored Function1 callback and the
 * ProductInfoResult unchanged to HuaweiStoreHelper.innerGetProductSuccess, leaving all reading of
 * the result and any call to the callback to that method.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ProductInfoResult;

import kotlin.jvm.functions.Function1;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with a Function1 callback.
 */
public final class HuaweiSuccessCallback implements OnSuccessListener<ProductInfoResult> {
    public final HuaweiStoreHelper storeHelper;
    public final Function1 callback;

    public HuaweiSuccessCallback(HuaweiStoreHelper storeHelper, Function1 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ProductInfoResult result) {
        storeHelper.innerGetProductSuccess(callback, result);
    }
}
