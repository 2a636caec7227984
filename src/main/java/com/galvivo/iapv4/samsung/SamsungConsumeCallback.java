package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;

import java.util.List;

import kotlin.jvm.b.p_2;

/**
 * Samsung consume listener; it keeps the list of items sent for consumption next to the p_2
 * callback.
 */
public final class SamsungConsumeCallback implements OnConsumePurchasedItemsListener {
    public final p_2 callback;
    public final List items;

    public SamsungConsumeCallback(p_2 callback, List items) {
        this.callback = callback;
        this.items = items;
    }
}
