package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.b.p_2;

/**
 * Huawei task failure listener that holds only a p_2 callback.
 */
public final class HuaweiFailureListenerP implements OnFailureListener {
    public final p_2 callback;

    public HuaweiFailureListenerP(p_2 callback) {
        this.callback = callback;
    }
}
