package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;

import kotlin.jvm.b.p_2;

/**
 * Samsung owned-list listener that forwards to a p_2 callback.
 */
public final class SamsungOwnedListCallback implements OnGetOwnedListListener {
    public final p_2 callback;

    public SamsungOwnedListCallback(p_2 callback) {
        this.callback = callback;
    }
}
