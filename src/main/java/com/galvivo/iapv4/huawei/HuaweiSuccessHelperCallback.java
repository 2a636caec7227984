package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.b.q_2;

/**
 * Huawei task success listener that keeps the HuaweiStoreHelper together with a q_2 callback.
 */
public final class HuaweiSuccessHelperCallback implements OnSuccessListener {
    public final HuaweiStoreHelper storeHelper;
    public final q_2 callback;

    public HuaweiSuccessHelperCallback(HuaweiStoreHelper storeHelper, q_2 callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }
}
