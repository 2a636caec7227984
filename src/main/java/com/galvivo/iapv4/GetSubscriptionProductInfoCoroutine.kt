/*
 * Fetches subscription product info, using the same steps as the regular product lookup. First it
 * connects to the market if IAPV4Impl is not initialized, reporting failure on the main
 * dispatcher. Next it prompts for a market when none is selected. Finally it delegates to
 * BaseMarketAPI.getSubscriptionProductInfo on the chosen market, reached by indexing markets with
 * selectedMarket.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun getSubscriptionProductInfoCoroutine(
    listener: IAPV4.IAPV4ProductInfoListener,
    handler: Handler
) {
    if (!IAPV4Impl.isInitialized) {
        LoggerImpl.w("[HiveIAP] getSubscriptionProductInfo need market initialize. Try to internal marketConnect.")
        // Bridges the callback-based marketConnect into this suspend function; execution resumes
        // here with the connection result.
        val marketConnectResult = suspendCancellableCoroutine<ResultAPI> { continuation ->
            IAPV4Impl.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                    LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo: internal marketConnect result: $result")
                    // Guards against resuming a continuation that is no longer active, which would
                    // throw.
                    if (continuation.isActive) {
                        continuation.resume(result) {}
                    }
                }
            })
        }
        // On failure the real connection result is replaced by a fixed IAPV4NeedMarketConnect
        // code, with null and 0 as the remaining arguments.
        if (marketConnectResult.isFailure) {
            withContext(Dispatchers.Main) {
                listener.onIAPV4ProductInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4NeedMarketConnect,
                        "[HiveIAP] getSubscriptionProductInfo need market initialize"
                    ), null, 0
                )
            }
            return
        }
    }

    // When no market is selected, the user is asked to choose one.
    if (IAPV4Impl.selectedMarket == 0) {
        LoggerImpl.d("[HiveIAP] no selected market")
        IAPV4Impl.showMarketSelection(object : IAPV4.IAPV4MarketInfoListener {

            override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                // On success the subscription request is posted to handler; on failure the
                // selection's own result goes back to the listener.
                if (result.isSuccess) {
                    handler.post {
                        (IAPV4Impl.markets[IAPV4Impl.selectedMarket] as BaseMarketAPI).getSubscriptionProductInfo(listener)
                    }
                } else {
                    LoggerImpl.e("[HiveIAP] getSubscriptionProductInfo showMarketSelection failed")
                    handler.post {
                        listener.onIAPV4ProductInfo(result, null, 0)
                    }
                }
            }
        })
        // Leaves without waiting for the selection dialog, and the listener is called later from
        // handler.
        return
    }

    (IAPV4Impl.markets[IAPV4Impl.selectedMarket] as BaseMarketAPI).getSubscriptionProductInfo(listener)
}
