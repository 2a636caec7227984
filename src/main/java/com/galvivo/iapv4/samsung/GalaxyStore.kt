/*
 * Connects the IAP layer to the Samsung Galaxy Store through one GalaxyStoreHelper and turns each
 * helper callback into a ResultAPI that is passed to a listener, mostly through IAPV4Impl.
 * marketConnect has to run first. It fills galaxyStoreProducts with the product details the store
 * returns and sets isInitialized. The product-info queries split that cache by the type strings
 * "item" and "subscription", and purchase looks products up in it. A purchase or restore requested
 * while the matching flag is set is answered at once with IN_PROGRESS; the helper callback clears
 * that flag before forwarding the result. transactionFinish consumes a purchase, and onDestroy
 * resets every flag and disposes the helper.
 */
package com.galvivo.iapv4.samsung

import android.app.Activity
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

internal object GalaxyStore : BaseMarketAPI() {
    init {
        LoggerImpl.d("[HiveIAP] create GalaxyStore")
    }

    /**
     * Created once, when the object is first accessed, from the context held by
     * HiveCoreInitProvider. Because it is a val, onDestroy disposes this same instance rather than
     * replacing it.
     */
    private val galaxyStoreHelper = GalaxyStoreHelper(HiveCoreInitProvider.initContext)
    /**
     * Keyed by the store's itemId. LinkedHashMap keeps insertion order, so product lists follow
     * the order the store returned them. A later marketConnect overwrites entries with the same
     * itemId but does not remove others.
     */
    private val galaxyStoreProducts = LinkedHashMap<String, GalaxyStoreProduct>()

    /**
     * Set only after a purchase passes validation and cleared only in the purchaseItem callback or
     * onDestroy, so a callback that never arrives keeps later purchases answered with IN_PROGRESS.
     */
    private var isPurchasing = false
    private var isRestoring = false

    /**
     * Clears the flags before disposing the helper and calling super, so after destruction new
     * purchase or restore requests are no longer blocked by an unfinished earlier one.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] GalaxyStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        galaxyStoreHelper.disposeIapHelper()
        super.onDestroy(activity)
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore getProductInfo")
        internalProductInfo(
            "GalaxyStore",
            ArrayList(galaxyStoreProducts.mapNotNull {
                // Only cached products whose Galaxy type is exactly "item" are reported. For a
                // cache holding one "item" and one "subscription", the list passed on has one
                // entry.
                if (it.value.galaxyProduct.type != "item") {
                    return@mapNotNull null
                }
                it.value
            }),
            listener
        )
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore getSubscriptionProductInfo")
        internalSubscriptionProductInfo(
            "GalaxyStore",
            ArrayList(galaxyStoreProducts.mapNotNull {
                // Mirror of getProductInfo: keeps only entries typed "subscription", the same
                // string internalRestore passes for subscription restores.
                if (it.value.galaxyProduct.type != "subscription") {
                    return@mapNotNull null
                }
                it.value
            }),
            listener
        )
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] GalaxyStore marketConnect")

        val marketInfoList: ArrayList<IAPV4.IAPV4Type> =
            arrayListOf(IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE)

        // The store is contacted only if at least one of the two configured pid lists has entries.
        // With both empty the result is a NETWORK failure and isInitialized is cleared.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] GalaxyStore product ids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] GalaxyStore product ids is nothing"
                ), marketInfoList
            )
            return
        }
        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] GalaxyStore consumable pid : $pid")
        }

        for (pid in market.marketSubscriptionPidList) {
            LoggerImpl.i("[HiveIAP] GalaxyStore subs pid : $pid")
        }
        // Every product the store returns is cached, whether or not its itemId appears in the
        // configured pid lists.
        galaxyStoreHelper.getProductsDetails("") { error, productData ->
            if (productData != null && productData.isNotEmpty()) {
                try {
                    LoggerImpl.i("[HiveIAP] GalaxyStore productData Size: ${productData.size}")

                    // Entries are written one by one, so an exception part way through leaves the
                    // earlier products cached even though isInitialized ends up false.
                    productData.forEach {
                        galaxyStoreProducts[it.itemId] = GalaxyStoreProduct(it).apply {
                            LoggerImpl.d("[HiveIAP] GalaxyStore GalaxyStoreProduct: $this")
                        }
                    }

                    // isInitialized becomes true only after every returned product has been cached
                    // and before the listener is told of success.
                    isInitialized = true
                    listener.onIAPV4MarketInfo(ResultAPI(), marketInfoList)
                } catch (e: Exception) {
                    isInitialized = false
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailMarketConnect,
                            "GalaxyStore response exception. $e"
                        ), marketInfoList
                    )
                }
            } else {
                isInitialized = false
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailMarketConnect,
                        "GalaxyStore response failed. ${error.dump()}"
                    ), marketInfoList
                )
            }
        }
    }

    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore purchase")
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore purchaseSubscriptionUpdate")
        // Subscription updates follow the same path as ordinary purchases, using only marketPid
        // and additionalInfo.
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore restore")
        // The type string passed to getOwnedList matches the one getProductInfo filters on.
        internalRestore("item", listener)
    }

    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore restoreSubscription")
        internalRestore("subscription", listener)
    }

    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore transactionFinish : $marketPid")
        // Success requires both errorCode 0 and non-null productData. Success can still carry a
        // null receipt when getProductInfo finds no product for the returned itemId.
        galaxyStoreHelper.consumeItem(marketPid) { error, productData ->
            var finishResult: ResultAPI
            var finishRst: GalaxyStoreReceipt? = null
            if (error.errorCode == 0 && productData != null) {
                getProductInfo(productData.itemId)?.let {
                    // The receipt's PurchaseVo is rebuilt from the JSON string returned with the
                    // consumed item.
                    finishRst = GalaxyStoreReceipt(it, PurchaseVo(productData.jsonString))
                }
                finishResult = ResultAPI()
            } else {
                finishResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] GalaxyStore transactionFinish - not owned purchase item($marketPid) : ${error.dump()}"
                )
            }

            IAPV4Impl.onTransactionFinish(finishResult, marketPid, finishRst, listener)
        }
    }

    private fun internalPurchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        // A second purchase while one is pending gets IN_PROGRESS at once, and the helper is not
        // called.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] GalaxyStore purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] GalaxyStore purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        // Both the getProductInfo lookup and the galaxyStoreProducts entry must exist. The map is
        // read only when the lookup succeeds, so a pid unknown to either one ends at the
        // INVALID_PARAM branch below.
        val galaxyProductInfo = getProductInfo(marketPid)
        var galaxyStoreProduct: GalaxyStoreProduct? = null
        if (galaxyProductInfo != null) {
            LoggerImpl.i("[HiveIAP] GalaxyStore purchase marketPid: $marketPid")
            galaxyStoreProduct = galaxyStoreProducts[marketPid]
        }
        // A blank pid is also rejected here. For example, "  " fails isBlank and returns
        // IAPV4EmptyParamMarketPID without setting isPurchasing.
        if (marketPid.isBlank() || galaxyProductInfo == null || galaxyStoreProduct == null) {
            LoggerImpl.wL("[HiveIAP] GalaxyStore purchase error: need product info for market pid: $marketPid, $galaxyProductInfo, $galaxyStoreProduct")
            LoggerImpl.wR("[HiveIAP] GalaxyStore purchase error: need product info for market pid: ")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] GalaxyStore purchase error: need product info for market pid"
                ), null, listener
            )
            return
        }
        LoggerImpl.i("[HiveIAP] GalaxyStore Purchasing")
        isPurchasing = true
        // A null additionalInfo is passed to the helper as an empty string.
        galaxyStoreHelper.purchaseItem(marketPid, additionalInfo ?: "") { error, productData ->
            var galaxyProduct: GalaxyStoreReceipt? = null
            var purchasedResult: ResultAPI
            // Each helper error code maps to one ResultAPI. 0 is success only if a receipt could
            // be built. -1003 asks for a restore, -1004 is reported as in progress, -1008, -1010
            // and -1011 as network errors, and 1 as a cancel. Any other code becomes a payment
            // failure.
            when (error.errorCode) {
                0 -> {
                    // If errorCode is 0 but productData is null, no receipt is built and the
                    // purchase is reported as IAPV4FailPayment.
                    productData?.let {
                        galaxyProduct = GalaxyStoreReceipt(galaxyProductInfo, productData)
                    }
                    purchasedResult = if (galaxyProduct == null) {
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailPayment,
                            "[HiveIAP] GalaxyStore Purchase success but store sdk error. PurchaseVo not exist."
                        )
                    } else {
                        ResultAPI()
                    }
                }

                -1002 -> {
                    // For -1002, a details string containing "9010" is reported as NEED_RESTORE.
                    // Any other details, or none, is reported as a payment failure.
                    if (error.errorDetailsString?.contains("9010") == true) {
                        purchasedResult = ResultAPI(
                            ResultAPI.NEED_RESTORE,
                            ResultAPI.Code.IAPV4NeedRestore,
                            "[HiveIAP] GalaxyStore need restore.."
                        )
                    } else {
                        purchasedResult = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailPayment,
                            "[HiveIAP] GalaxyStore purchase common failed. : ${error.dump()}"
                        )
                    }
                }

                -1003 -> purchasedResult = ResultAPI(
                    ResultAPI.NEED_RESTORE,
                    ResultAPI.Code.IAPV4NeedRestore,
                    "[HiveIAP] GalaxyStore need restore."
                )

                -1004 -> purchasedResult = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] GalaxyStore store in progress. : ${error.dump()}"
                )

                -1008, -1010, -1011 -> purchasedResult = ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4NetworkError,
                    "[HiveIAP] GalaxyStore network of timeout error. : ${error.dump()}"
                )

                1 -> purchasedResult = ResultAPI(
                    ResultAPI.CANCELED,
                    ResultAPI.Code.IAPV4CancelPayment,
                    "[HiveIAP] GalaxyStore purchase canceled."
                )

                else -> purchasedResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailPayment,
                    "[HiveIAP] GalaxyStore purchase failed. : ${error.dump()}"
                )
            }

            // The flag is cleared before the listener is called, so a new purchase started from
            // inside the listener is not rejected as in progress.
            isPurchasing = false
            IAPV4Impl.onPurchaseFinish(purchasedResult, galaxyProduct, listener)
        }
    }

    private fun internalRestore(productType: String, listener: IAPV4.IAPV4RestoreListener) {
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] GalaxyStore restore error: in progress restoring!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] GalaxyStore restore error: in progress restoring!"
                ), null, listener
            )
            return
        }
        LoggerImpl.i("[HiveIAP] GalaxyStore Restoring")
        isRestoring = true
        // Owned purchases are requested only for the given type, so an item restore and a
        // subscription restore query the store separately.
        galaxyStoreHelper.getOwnedList(productType) { error, productData ->
            var galaxyRstList: ArrayList<IAPV4.IAPV4Receipt>? = null
            var restoreResult: ResultAPI? = null
            // On success the list is non-null even when nothing is restored. On failure it stays
            // null.
            if (error.errorCode == 0) {
                galaxyRstList = ArrayList()
                if (productData.isNullOrEmpty()) {
                    restoreResult =
                        ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
                } else {
                    productData.forEach {
                        // Owned entries that getProductInfo does not know are skipped. With two
                        // owned items of which one is known, one receipt is returned with success.
                        // If none are known, the result is IAPV4NothingToRestore.
                        val galaxyProductInfo = getProductInfo(it.itemId)
                        if (galaxyProductInfo == null) {
                            return@forEach
                        }
                        galaxyRstList.add(
                            GalaxyStoreReceipt(
                                galaxyProductInfo,
                                PurchaseVo(it.jsonString)
                            )
                        )
                    }

                    if (galaxyRstList.isEmpty()) {
                        restoreResult =
                            ResultAPI(
                                ResultAPI.RESTORE_NOT_OWNED,
                                ResultAPI.Code.IAPV4NothingToRestore
                            )
                    } else {
                        restoreResult = ResultAPI()
                    }
                }
            } else {
                restoreResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailToRestore,
                    "[HiveIAP] GalaxyStore restore failed. ${error.dump()}"
                )
            }

            // Cleared before onRestoreFinish, for the same reason as isPurchasing in
            // internalPurchase.
            isRestoring = false
            IAPV4Impl.onRestoreFinish(restoreResult, galaxyRstList, listener)
        }
    }
}
