/*
 * Fetches product info from the selected market, connecting to the market first if needed. If
 * IAPV4Impl is not yet initialized, the coroutine suspends on marketConnect and gives up on
 * failure. With no market selected it asks the user to choose one and finishes from that callback.
 * Otherwise it hands the listener to that market's BaseMarketAPI.getProductInfo.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun getProductInfoCoroutine(
    listener: IAPV4.IAPV4ProductInfoListener,
    handler: Handler
) {
    if (!IAPV4Impl.isInitialized) {
        LoggerImpl.w("[HiveIAP] getProductInfo need market initialize. Try to internal marketConnect.")
        // Suspends until marketConnect's callback fires, turning that listener into a returned
        // ResultAPI.
        val marketConnectResult = suspendCancellableCoroutine<ResultAPI> { continuation ->
            IAPV4Impl.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                    LoggerImpl.d("[HiveIAP] getProductInfo: internal marketConnect result: $result")
                    // Skips the resume once the continuation was cancelled or already resumed,
                    // since resuming a completed continuation throws.
                    if (continuation.isActive) {
                        continuation.resume(result) {}
                    }
                }
            })
        }
        // The listener receives a fixed IAPV4NeedMarketConnect failure here, not marketConnect's
        // own result.
        if (marketConnectResult.isFailure) {
            withContext(Dispatchers.Main) {
                listener.onIAPV4ProductInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4NeedMarketConnect,
                        "[HiveIAP] getProductInfo need market initialize"
                    ), null, 0
                )
            }
            return
        }
    }

    // A selectedMarket of 0 counts as "no market chosen".
    if (IAPV4Impl.selectedMarket == 0) {
        LoggerImpl.d("[HiveIAP] no selected market")
        IAPV4Impl.showMarketSelection(object : IAPV4.IAPV4MarketInfoListener {

            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                // selectedMarket is read again inside the posted block, so it uses the index
                // stored by the selection.
                if (result.isSuccess) {
                    handler.post {
                        (IAPV4Impl.markets[IAPV4Impl.selectedMarket] as BaseMarketAPI).getProductInfo(listener)
                    }
                } else {
                    LoggerImpl.e("[HiveIAP] getProductInfo showMarketSelection failed")
                    handler.post {
                        listener.onIAPV4ProductInfo(result, null, 0)
                    }
                }
            }
        })
        // Returns before the user chooses, and the listener is called later through handler.
        return
    }

    (IAPV4Impl.markets[IAPV4Impl.selectedMarket] as BaseMarketAPI).getProductInfo(listener)
}
