/*
 * Answers every market operation with an immediate NOT_SUPPORTED failure. Each override logs a
 * warning, then calls its listener synchronously on the caller's thread with null or zero data,
 * unlike internalShopInfo in the base class, which posts to the main thread. Because getShopInfo
 * stores nothing, the inherited lookups getProductInfo, getProductInfoByMarketPid and getShop only
 * see shops that other code puts into shopHashMap.
 */
package com.galvivo.iapv2

import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import unnamed.IAPV2Impl

/**
 * This object used to notify selected market is not supported one.
 */
object IAPV2NotSupportMarket : IAPV2BaseMarketAPI() {

    // ----------------------------------------------------------------------------------------
    // region : Initialize & Prepare
    // ----------------------------------------------------------------------------------------
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket initialize")
        // No market info is returned and isInitialized stays false, so a caller that checks it
        // still treats this market as not initialized.
        listener.onIAPMarketInfo(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket,"[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            null
        )
    }

    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPMarketInfo(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            null
        )
    }
    // endregion

    // ----------------------------------------------------------------------------------------
    // region : Query products information
    // ----------------------------------------------------------------------------------------
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket shopInfo")
        // The shop is null and the balance is 0, and shopHashMap is left untouched.
        listener.onIAPShopInfo(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            null,
            0
        )
    }

    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket balance")
        // The 0 is a fixed value, not a queried balance, so callers must read the result code
        // before using it.
        listener.onIAPBalance(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            0
        )
    }
    // endregion

    // ----------------------------------------------------------------------------------------
    // region : Payment operations
    // ----------------------------------------------------------------------------------------
    override fun purchase(pid: String, listener: IAPV2Impl.PurchaseCallback) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket purchase")
        // Both receipt arguments are null, so no purchase is started and the pid is ignored.
        listener.deliverReceipt(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            null,
            null
        )
    }

    override fun restore(listener: IAPV2Impl.RestoreCallback) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket restore")
        // All four remaining arguments are null, so no previously owned products are reported.
        listener.deliverRestoreReceipts(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            null,
            null,
            null,
            null
        )
    }

    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showCharge")
        // Returns the same fixed zero balance as getBalanceInfo, and no charge screen is shown.
        listener.onIAPBalance(
            ResultAPI(ResultAPI.NOT_SUPPORTED , ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),
            0
        )
    }
    // endregion
}
