package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.b.p_2;

/**
 * Huawei task success listener that holds only a p_2 callback.
 */
public final class HuaweiSuccessCallbackP implements OnSuccessListener {
    public final p_2 callback;

    public HuaweiSuccessCallbackP(p_2 callback) {
        this.callback = callback;
    }
}
