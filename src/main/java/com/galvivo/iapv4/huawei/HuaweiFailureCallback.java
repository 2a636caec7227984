package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.b.l;

/**
 * Huawei task failure listener that holds only an l callback.
 */
public final class HuaweiFailureCallback implements OnFailureListener {
    public final l callback;

    public HuaweiFailureCallback(l callback) {
        this.callback = callback;
    }
}
