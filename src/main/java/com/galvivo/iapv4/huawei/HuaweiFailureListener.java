package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import kotlin.jvm.b.q_2;

/**
 * Huawei task failure listener that holds only a q_2 callback.
 */
public final class HuaweiFailureListener implements OnFailureListener {
    public final q_2 callback;

    public HuaweiFailureListener(q_2 callback) {
        this.callback = callback;
    }
}
