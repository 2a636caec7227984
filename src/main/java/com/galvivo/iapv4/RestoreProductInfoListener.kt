/*
 * Bridges a product-info lookup into a restore. When the lookup succeeds, restore runs on the
 * market at IAPV4Impl.selectedMarket with the wrapped restore listener. Otherwise the restore ends
 * with a failure result.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class RestoreProductInfoListener internal constructor(private val listener: IAPV4RestoreListener): IAPV4ProductInfoListener {
    override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int) {
        // Any unsuccessful result, whatever its cause, is reported as IAPV4EmptyProductList. The
        // product list and balance arguments are ignored on both paths.
        if (result.isSuccess) {
            LoggerImpl.w("[HiveIAP] restore internal getProductInfo() success. try restore.")

            IAPV4Impl.markets[IAPV4Impl.selectedMarket]
                .restore(listener)
        } else {
            LoggerImpl.w("[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyProductList, "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"), null, listener)
        }
    }
}
