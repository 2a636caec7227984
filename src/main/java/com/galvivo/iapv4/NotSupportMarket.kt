/*
 * A fallback market that answers every store operation with a NOT_SUPPORTED result carrying the
 * IAPV4NotSupportedMarket code, after logging a warning. Each method calls its listener directly
 * on the calling thread, with null or zero in place of any data. It holds no state, so its methods
 * can be called in any order and any number of times.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * As an object, it is one shared instance, which works because no call stores anything.
 */
internal object NotSupportMarket : BaseMarketAPI() {
    override fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket balance")
        // The balance is 0 only as a placeholder next to the failure, so callers must check the
        // result before reading the amount.
        listener.onIAPV4Balance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket shopInfo")
        // The product list is null and the balance 0, so listeners must not assume a list is
        // present.
        listener.onIAPV4ProductInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket initialize")
        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket purchase")
        listener.onIAPV4Purchase(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),null)
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket restore")
        listener.onIAPV4Restore(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"),null)
    }

    override fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    override fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket transactionFinish")
        // The caller's marketPid is returned so the failure can be matched to its transaction.
        listener.onIAPV4TransactionFinish(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), marketPid)
    }

    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket transactionMultiFinish")
        val finishList: ArrayList<ResultAPI> = ArrayList()
        // An empty input still yields one result, so the listener never gets an empty result list,
        // but then the two lists differ in size (1 against 0).
        if(marketPidList.isEmpty()){
            finishList.add(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
        } else {
            // One result per pid keeps the lists aligned by index, e.g. three pids give three
            // NOT_SUPPORTED entries.
            for (list in marketPidList.indices) {
                finishList.add(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
            }
        }
        // The caller's own list object is passed back, not a copy.
        listener.onIAPV4TransactionMultiFinish(finishList, marketPidList)
    }
}
