package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.functions.Function3;

/**
 * Huawei task failure listener that holds only a Function3 callback.
 */
public final class HuaweiFailureListener implements OnFailureListener {
    public final Function3 callback;

    public HuaweiFailureListener(Function3 callback) {
        this.callback = callback;
    }
}
