package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/**
 * Huawei task success listener that holds only a Function1 callback.
 */
public final class HuaweiSuccessCallback implements OnSuccessListener {
    public final Function1 callback;

    public HuaweiSuccessCallback(Function1 callback) {
        this.callback = callback;
    }
}
