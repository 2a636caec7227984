package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.b.l;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with an l callback.
 */
public final class HuaweiSuccessHelperListener implements OnSuccessListener {
    public final HuaweiStoreHelper storeHelper;
    public final l callback;

    public HuaweiSuccessHelperListener(HuaweiStoreHelper storeHelper, l callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }
}
