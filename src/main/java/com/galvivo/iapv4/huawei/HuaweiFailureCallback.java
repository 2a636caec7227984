package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

/**
 * Huawei task failure listener that holds only a Function1 callback.
 */
public final class HuaweiFailureCallback implements OnFailureListener {
    public final Function1 callback;

    public HuaweiFailureCallback(Function1 callback) {
        this.callback = callback;
    }
}
