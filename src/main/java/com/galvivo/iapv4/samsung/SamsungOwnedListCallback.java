package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;

import kotlin.jvm.functions.Function2;

/**
 * Samsung owned-list listener that forwards to a Function2 callback.
 */
public final class SamsungOwnedListCallback implements OnGetOwnedListListener {
    public final Function2 callback;

    public SamsungOwnedListCallback(Function2 callback) {
        this.callback = callback;
    }
}
