package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Samsung consume listener; it keeps the list of items sent for consumption next to the Function2
 * callback.
 */
public final class SamsungConsumeCallback implements OnConsumePurchasedItemsListener {
    public final Function2 callback;
    public final List items;

    public SamsungConsumeCallback(Function2 callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
        GalaxyStoreHelper.Companion.handleConsumeResult(callback, items, errorVo, consumeList);
    }
}
