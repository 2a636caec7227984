package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function2;

/**
 * Huawei task failure listener that holds only a Function2 callback.
 */
public final class HuaweiFailureListenerP implements OnFailureListener {
    public final Function2 callback;

    public HuaweiFailureListenerP(Function2 callback) {
        this.callback = callback;
    }
}
