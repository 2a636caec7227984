/*
 * When a Huawei environment-ready check succeeds, onSuccess hands the IsEnvReadyResult and the
 * stored Function1 callback to isHuaweiEnvReadySuccess, passing the same helper both as the
 * receiver and as the first argument.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

import kotlin.jvm.functions.Function1;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with a Function1 callback.
 */
public final class HuaweiSuccessHelperListener implements OnSuccessListener<IsEnvReadyResult> {
    public final HuaweiStoreHelper storeHelper;
    public final Function1 callback;

    public HuaweiSuccessHelperListener(HuaweiStoreHelper storeHelper, Function1 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(IsEnvReadyResult result) {
        storeHelper.isHuaweiEnvReadySuccess(storeHelper, callback, result);
    }
}
