package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function2;

/**
 * Huawei task success listener that holds only a Function2 callback.
 */
public final class HuaweiSuccessCallbackP implements OnSuccessListener {
    public final Function2 callback;

    public HuaweiSuccessCallbackP(Function2 callback) {
        this.callback = callback;
    }
}
