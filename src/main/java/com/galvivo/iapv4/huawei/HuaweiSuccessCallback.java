package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.b.l;

/**
 * Huawei task success listener that holds only an l callback.
 */
public final class HuaweiSuccessCallback implements OnSuccessListener {
    public final l callback;

    public HuaweiSuccessCallback(l callback) {
        this.callback = callback;
    }
}
