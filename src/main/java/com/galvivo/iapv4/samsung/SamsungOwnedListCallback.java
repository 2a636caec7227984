/*
 * When Samsung's owned-list request reports back through onGetOwnedProducts, the ErrorVo and the
 * owned product list go, unchanged and together with the stored Function2 callback, to the static
 * GalaxyStoreHelper.Companion.handleOwnedList, which does all the handling.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * Samsung owned-list listener that forwards to a Function2 callback.
 */
public final class SamsungOwnedListCallback implements OnGetOwnedListListener {
    public final Function2 callback;

    public SamsungOwnedListCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList) {
        GalaxyStoreHelper.Companion.handleOwnedList(callback, errorVo, ownedList);
    }
}
