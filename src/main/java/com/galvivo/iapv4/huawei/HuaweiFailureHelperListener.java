package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.b.l;

/**
 * Huawei task failure listener that keeps the HuaweiStoreHelper together with an l callback.
 */
public final class HuaweiFailureHelperListener implements OnFailureListener {
    public final HuaweiStoreHelper storeHelper;
    public final l callback;

    public HuaweiFailureHelperListener(HuaweiStoreHelper storeHelper, l callback) {
        this.storeHelper = storeHelper;
        this.callback = callback;
    }
}
