package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function3;

/**
 * Huawei task failure listener that keeps both the Function3 callback and the HuaweiStoreHelper that
 * issued the task.
 */
public final class HuaweiFailureWithHelper implements OnFailureListener {
    public final Function3 callback;
    public final HuaweiStoreHelper storeHelper;

    public HuaweiFailureWithHelper(Function3 callback, HuaweiStoreHelper storeHelper) {
        this.callback = callback;
        this.storeHelper = storeHelper;
    }

    @Override
    public void onFailure(Exception e) {
        storeHelper.internalObtainOwnedPurchasesFailure(callback, storeHelper, e);
    }
}
