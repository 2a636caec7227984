/*
 * Continues a subscription restore once product information has been requested. A successful
 * result hands the wrapped restore listener to the selected market's restore. Any failure ends the
 * restore through IAPV4Impl.onRestoreFinish instead.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class RestoreSubscriptionProductInfoListener internal constructor(private val listener: IAPV4RestoreListener): IAPV4ProductInfoListener {
    override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int) {
        if (result.isSuccess) {
            LoggerImpl.w("[HiveIAP] restoreSubscription internal getProductInfo() success. try restore.")

            IAPV4Impl.markets[IAPV4Impl.selectedMarket]
                .restore(listener)
        } else {
            LoggerImpl.w("[HiveIAP] restoreSubscription product list is empty. plz try getProductInfo() first. : $result")
            // The failure carries IAPV4EmptyProductList and passes null as the second argument, so
            // the listener gets the same result whatever the lookup's actual error was.
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyProductList, "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"), null, listener)
        }
    }
}
