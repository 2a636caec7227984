package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.b.q_2;

/**
 * Huawei task failure listener that keeps both the q_2 callback and the HuaweiStoreHelper that
 * issued the task.
 */
public final class HuaweiFailureWithHelper implements OnFailureListener {
    public final q_2 callback;
    public final HuaweiStoreHelper storeHelper;

    public HuaweiFailureWithHelper(q_2 callback, HuaweiStoreHelper storeHelper) {
        this.callback = callback;
        this.storeHelper = storeHelper;
    }
}
