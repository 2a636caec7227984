/*
 * When Samsung's product-details request reports back through onGetProducts, the ErrorVo and the
 * product list go, unchanged and together with the stored Function2 callback, to the static
 * GalaxyStoreHelper.Companion.handleProductsDetails, which does all the handling of both.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * Samsung product-details listener that forwards to a Function2 callback.
 */
public final class SamsungProductsDetailsCallback implements OnGetProductsDetailsListener {
    public final Function2 callback;

    public SamsungProductsDetailsCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
        GalaxyStoreHelper.Companion.handleProductsDetails(callback, errorVo, productList);
    }
}
