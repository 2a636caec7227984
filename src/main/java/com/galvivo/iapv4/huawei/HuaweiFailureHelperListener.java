package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

/**
 * Huawei task failure listener that keeps the HuaweiStoreHelper together with a Function1 callback.
 */
public final class HuaweiFailureHelperListener implements OnFailureListener {
    public final HuaweiStoreHelper storeHelper;
    public final Function1 callback;

    public HuaweiFailureHelperListener(HuaweiStoreHelper storeHelper, Function1 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        storeHelper.isHuaweiEnvReadyFailure(storeHelper, callback, e);
    }
}
