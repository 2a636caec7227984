/*
 * Connects the app's IAPV4 layer to the Huawei in-app purchase store through HuaweiStoreHelper.
 * marketConnect must succeed first, because it fills the huaweiStoreProducts cache from the
 * configured consumable and subscription pids, and every later call looks products up there.
 * Purchases run one at a time, guarded by isPurchasing. Transaction finishing consumes owned
 * consumables but leaves subscriptions alone. Restore rebuilds receipts from the store's
 * owned-purchase list. Every outcome reaches the caller through the listener directly or through
 * the matching IAPV4Impl callback.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.ProductInfo

object Huawei : BaseMarketAPI() {

    /**
     * Set to true only just before the purchase intent is created, and cleared by onFinish in
     * internalPurchase. While a purchase is pending, any further purchase call is rejected with
     * IN_PROGRESS.
     */
    private var isPurchasing = false
    private val huaweiStoreHelper = HuaweiStoreHelper()
    /**
     * Keyed by store product id and filled by marketConnect, consumables first and then
     * subscriptions. If both lists share an id, the subscription entry overwrites the consumable
     * one. Nothing here removes entries, so reconnecting only adds or replaces them.
     */
    private val huaweiStoreProducts = mutableMapOf<String, HuaweiStoreProduct>()

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[Huawei] Huawei marketConnect")
        val markets = arrayListOf<IAPV4.IAPV4Type>()
        markets.add(market.iapType)

        // With no consumable and no subscription pids there is nothing to query, so the connection
        // fails at once with a NETWORK result and the store is never contacted.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            val message = "[HiveIAP] Huawei pids is nothing."
            LoggerImpl.e(message)
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, message), markets)
            return
        }

        // Environment readiness is checked before the product query. Each failure branch below
        // sets isInitialized to false and reports IAPV4FailMarketConnect with the same one-element
        // market list.
        huaweiStoreHelper.isHuaweiEnvReady { ready ->
            if (ready) {
                huaweiStoreHelper.obtainProductInfo(market.marketPidList, market.marketSubscriptionPidList) { result, consumableProducts: List<ProductInfo>, subscriptionProducts: List<ProductInfo> ->
                    if (result) {
                        try {
                            for (item in consumableProducts) {
                                val productId = item.productId
                                val product = HuaweiStoreProduct(item)
                                LoggerImpl.d("[HiveIAP] Huawei consumable StoreProduct:\n $product")
                                huaweiStoreProducts[productId] = product
                            }

                            for (item in subscriptionProducts) {
                                val productId = item.productId
                                val product = HuaweiStoreProduct(item)
                                LoggerImpl.d("[HiveIAP] Huawei subscription StoreProduct:\n $product")
                                huaweiStoreProducts[productId] = product
                            }
                            // isInitialized becomes true only after both loops finish. An
                            // exception while wrapping any product lands in the catch block and
                            // reports failure instead.
                            isInitialized = true
                            listener.onIAPV4MarketInfo(ResultAPI(), markets)

                        } catch (e: Exception) {
                            val message = "[HiveIAP] Huawei obtain ProductInfo exception($e)."
                            LoggerImpl.e(message)
                            isInitialized = false
                            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, message), markets)
                        }

                    } else {
                        val message = "[HiveIAP] Huawei obtain ProductInfo failed."
                        LoggerImpl.e(message)
                        isInitialized = false
                        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, message), markets)
                    }
                }

            } else {
                val message = "[HiveIAP] Huawei env not ready."
                LoggerImpl.e(message)
                isInitialized = false
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, message), markets)
            }
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        huaweiStoreHelper.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Huawei getProductInfo")
        // Only consumable products are returned here. Subscriptions are returned by
        // getSubscriptionProductInfo, which applies the opposite price-type filter to the same
        // cache.
        internalProductInfo("Huawei", ArrayList(huaweiStoreProducts.values.filter { it.huaweiProduct.priceType == IapClient.PriceType.IN_APP_CONSUMABLE }), listener)
    }

    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        // purchaseSubscriptionUpdate also goes through internalPurchase, so new purchases and
        // subscription updates share the single-purchase guard.
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Huawei restore")
        // Limited to consumable owned purchases. restoreSubscription uses the same routine with
        // the subscription price type.
        internalRestore(IapClient.PriceType.IN_APP_CONSUMABLE, listener)
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] Huawei transactionFinish : $marketPid")
        // Works only for products loaded by marketConnect. An unknown pid reports
        // IAPV4ProductNotExist and skips the store query.
        val product = huaweiStoreProducts[marketPid]
        if (null == product) {
            val message = "[HiveIAP] Huawei transactionFinish - store product missing : $marketPid"
            LoggerImpl.w(message)
            IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ProductNotExist, message), marketPid, null, listener)
            return
        }

        // 구독 상품은 소모하지 않는다.
        if (product.huaweiProduct.priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
            LoggerImpl.d("[HiveIAP] Huawei transactionFinish subscription : $marketPid")
            IAPV4Impl.onTransactionFinish(ResultAPI(), marketPid, null, listener)
            return
        }

        // Asks the store for owned purchases of the product's own price type, then keeps only the
        // entries whose first element equals marketPid. Only the first match is consumed.
        huaweiStoreHelper.obtainOwnedPurchases(product.huaweiProduct.priceType) { result, errorMessage, ownerPurchaseList ->
            val purchaseItemList = ownerPurchaseList.filter { it.first == marketPid }.toMutableList()
            if (result && purchaseItemList.isNotEmpty()) {
                try {
                    // The second element of the owned-purchase triple holds the purchase data
                    // passed to the InAppPurchaseData constructor. An exception thrown while
                    // building it is caught below and reported as IAPV4ResponseError.
                    val purchaseToken = InAppPurchaseData(purchaseItemList[0].second).purchaseToken
                    huaweiStoreHelper.consumeOwnedPurchase(purchaseToken) { consumeResult, errorMessage ->
                        if (consumeResult) {
                            // The receipt is built only if getProductInfo knows marketPid.
                            // Otherwise a successful consume is still reported, but with a null
                            // receipt.
                            val gameProduct = getProductInfo(marketPid)
                            val huaweiReceipt = gameProduct?.let {
                                HuaweiReceipt(
                                    market.iapType, it,
                                    purchaseItemList[0].second, purchaseItemList[0].third,
                                    huaweiStoreHelper.carrierId, huaweiStoreHelper.carrierCountry
                                )
                            }

                            IAPV4Impl.onTransactionFinish(ResultAPI(), marketPid, huaweiReceipt, listener)
                        } else {
                            val message = "[HiveIAP] Huawei transactionFinish failed : $errorMessage"
                            LoggerImpl.w(message)
                            IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, message), marketPid, null, listener)
                        }
                    }
                } catch (e: Exception) {
                    val message = "[HiveIAP] Huawei transactionFinish (exception)- $e : $marketPid"
                    LoggerImpl.w(message)
                    IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, message), marketPid, null, listener)
                }

            } else {
                // A failed query and a successful query with no matching owned item both end here.
                // The store's errorMessage is appended, and it may be empty in the second case.
                val message = "[HiveIAP] Huawei transactionFinish - not owned purchase item : $marketPid, ($errorMessage)"
                LoggerImpl.w(message)
                IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FinishMarketPidEmpty, message), marketPid, null, listener)
            }
        }
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Huawei getSubscriptionProductInfo")
        internalSubscriptionProductInfo("Huawei", ArrayList(huaweiStoreProducts.values.filter { it.huaweiProduct.priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION }), listener)
    }

    override fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        // The dL line includes additionalInfo and the dR line leaves it out. oldMarketPid is only
        // logged: the update follows exactly the same path as a new purchase.
        LoggerImpl.dL("[HiveIAP] Huawei purchaseSubscriptionUpdate: $marketPid, old: $oldMarketPid, additionalInfo: $additionalInfo")
        LoggerImpl.dR("[HiveIAP] Huawei purchaseSubscriptionUpdate: $marketPid, old: $oldMarketPid, additionalInfo: ")
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Huawei restoreSubscription")
        internalRestore(IapClient.PriceType.IN_APP_SUBSCRIPTION, listener)
    }

    private fun internalPurchase(marketPid: String, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        // Local helper used for every outcome after the in-progress check, so isPurchasing is
        // always cleared before the listener hears the result.
        fun onFinish(result: ResultAPI, receipt: HuaweiReceipt?) {
            isPurchasing = false
            IAPV4Impl.onPurchaseFinish(result, receipt, listener)
        }

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] Huawei purchase error: now Purchasing!")

            // The purchase already in progress keeps its flag.
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] Huawei purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        // A purchasable product must exist in two places: the game product info from
        // getProductInfo, and the store cache. The cache is read only when the first lookup
        // succeeds.
        val gameProduct = getProductInfo(marketPid)
        val product = if (null != gameProduct) {
            LoggerImpl.i("[HiveIAP] Huawei purchase marketPid: $marketPid")
            huaweiStoreProducts[marketPid]
        } else null

        // A blank pid, a missing game product and a missing store product all report INVALID_PARAM
        // with IAPV4EmptyParamMarketPID. This goes through onFinish, which clears a flag that is
        // still false at this point.
        if (marketPid.isBlank() || null == gameProduct || null == product) {
            val message = "[HiveIAP] Huawei purchase error: need product info for market pid: $marketPid, $gameProduct, $product"
            LoggerImpl.wL(message)
            LoggerImpl.wR("[HiveIAP] Huawei purchase error: need product info for market pid:")
            onFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, message), null)
            return
        }


        LoggerImpl.iL("[HiveIAP] Huawei purchase: $marketPid, additionalInfo: $additionalInfo")
        LoggerImpl.iR("[HiveIAP] Huawei purchase: $marketPid, additionalInfo: ")
        // The flag is set only after validation passes and right before the store call. The
        // callback below clears it again through onFinish.
        isPurchasing = true
        huaweiStoreHelper.createPurchaseIntent(product.huaweiProduct, additionalInfo) { result, errorMessage, data ->
            val (reason, receipt) = if (result && null != data) {
                // The store's return code picks the result. 0 yields success with a receipt, 60000
                // is reported as a cancellation, and 60051 as NEED_RESTORE. Any other code, for
                // example 60050, falls to the else branch, which puts the code in the message.
                when (data.returnCode) {
                    0 ->
                        ResultAPI() to HuaweiReceipt(
                            market.iapType, gameProduct, data.inAppPurchaseData, data.inAppDataSignature,
                            huaweiStoreHelper.carrierId, huaweiStoreHelper.carrierCountry
                        )
                    // The data.inAppPurchaseData and data.inAppDataSignature arguments in the
                    // receipt above take the same receipt positions as the second and third
                    // elements of an owned-purchase triple in transactionFinish and
                    // internalRestore.
                    60000 ->
                        ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] Huawei purchase canceled. ${data.errMsg}") to null
                    60051 ->
                        ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, "[HiveIAP] Huawei need restore. ${data.errMsg}") to null
                    -1 ->
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] Huawei purchase failed. ${data.errMsg}") to null
                    else ->
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] Huawei purchase failed.(${data.returnCode}): ${data.errMsg}") to null
                }
            } else {
                val message = "[HiveIAP] Huawei purchase failed: $errorMessage"
                LoggerImpl.w(message)
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, message) to null
            }

            // Every branch of the when and the else arrives here, so the purchasing flag is
            // released exactly once for each purchase that was started.
            onFinish(reason, receipt)
        }
    }

    /**
     * Shared by restore and restoreSubscription. priceType selects which owned purchases the store
     * returns.
     */
    private fun internalRestore(priceType: Int, listener: IAPV4.IAPV4RestoreListener) {
        huaweiStoreHelper.obtainOwnedPurchases(priceType) { result, errorMessage, ownerPurchaseList ->

            var receiptList: ArrayList<IAPV4.IAPV4Receipt>? = null
            // receiptList is null only when the store query fails. After a successful query it is
            // at least an empty list, even when nothing is owned.
            val resultApi = if (result) {
                receiptList = arrayListOf()
                if (ownerPurchaseList.isEmpty()) {
                    ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
                } else {
                    for (it in ownerPurchaseList) {
                        // Owned purchases whose first element has no game product info are skipped
                        // and never produce a receipt.
                        val gameProduct = getProductInfo(it.first) ?: continue
                        val receipt = HuaweiReceipt(
                            market.iapType,
                            gameProduct,
                            it.second,
                            it.third,
                            huaweiStoreHelper.carrierId,
                            huaweiStoreHelper.carrierCountry
                        )

                        receiptList.add(receipt)
                    }

                    // When every owned purchase was skipped, the result is the same as owning
                    // nothing. For example, two owned items with no matching game products give
                    // NothingToRestore with an empty list.
                    if (receiptList.isEmpty()) {
                        ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
                    } else {
                        ResultAPI()
                    }
                }
            } else {
                receiptList = null
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, "[HiveIAP] Huawei restore failed. $errorMessage")
            }

            IAPV4Impl.onRestoreFinish(resultApi, receiptList, listener)
        }
    }
}
