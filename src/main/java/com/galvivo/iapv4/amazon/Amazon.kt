/*
 * Adapts the Amazon Appstore in-app purchase SDK to the shared IAPV4 market interface as a single
 * object. marketConnect asks the helper for product data on the configured consumable and
 * subscription pids and caches each returned Product by sku, and the product-info calls later
 * filter that cache by type, so marketConnect has to succeed first for them to return anything.
 * Purchase, restore and transactionFinish each start by fetching purchase updates through the
 * helper, then report their outcome through the IAPV4Impl finish callbacks. The isPurchasing flag
 * is shared across the asynchronous helper callbacks so that only one purchase runs at a time.
 */
package com.galvivo.iapv4.amazon

import android.app.Activity
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl

object Amazon : BaseMarketAPI() {

    /**
     * One helper instance serves every request, and it is the same instance that onPause and
     * onResume forward to.
     */
    private val amazonStoreHelper: AmazonStoreHelper = AmazonStoreHelper()
    /**
     * Keyed by sku and written only inside a successful marketConnect response; a later response
     * for the same sku overwrites the entry. Nothing here clears the map, so entries from an
     * earlier connect stay after a reconnect.
     */
    private val amazonStoreProducts = mutableMapOf<String, AmazonStoreProduct>()
    /**
     * Set just before the purchase-updates request in internalPurchase and reset on each path that
     * finishes a purchase; while it is true, new purchases are rejected as in progress.
     */
    private var isPurchasing = false

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Amazon getProductInfo")
        // Only CONSUMABLE products pass; for example, a cache with one consumable and one
        // subscription yields a one-element list here.
        val amazonStoreProductList: MutableList<AmazonStoreProduct> =
            amazonStoreProducts.values.filter { t -> t.amazonProduct.productType == ProductType.CONSUMABLE }
                .toMutableList()

        // ArrayList(...) copies the filtered list, so the callee gets a list independent of the
        // cache.
        internalProductInfo(
            subLogTag = "Amazon",
            baseStoreProducts = ArrayList(amazonStoreProductList),
            listener = listener
        )
    }

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] Amazon getSubscriptionProductInfo")

        // Subscription counterpart of getProductInfo: only SUBSCRIPTION products pass this filter.
        val amazonStoreProductSubscriptionList: MutableList<AmazonStoreProduct> =
            amazonStoreProducts.values.filter { t -> t.amazonProduct.productType == ProductType.SUBSCRIPTION }
                .toMutableList()

        internalSubscriptionProductInfo(
            subLogTag = "Amazon",
            baseStoreProducts = ArrayList(amazonStoreProductSubscriptionList),
            listener = listener
        )
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[Amazon] Amazon marketConnect")
        // This list holds only AMAZON_APPSTORE and is passed to the listener on every outcome,
        // success or failure.
        val iapTypeList = arrayListOf<IAPV4Type>()
        iapTypeList.add(IAPV4Type.AMAZON_APPSTORE)

        // With both pid lists empty there is nothing to query, so this fails without calling the
        // SDK.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] Amazon pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] Amazon pids is nothing"
                ), iapTypeList
            )
            return
        }

        // Consumable pids come first, then subscription pids; for example ["a","b"] and ["s1"]
        // give ["a","b","s1"], logged with size 3.
        val pidList = mutableListOf<String>()
        pidList.addAll(market.marketPidList)
        pidList.addAll(market.marketSubscriptionPidList)

        LoggerImpl.i(null, "[HiveIAP] Amazon pid (${pidList.size} size) : $pidList")

        // The response arrives asynchronously, and each branch below calls the listener once.
        amazonStoreHelper.getProductData(pidList) { response ->
            val status = response.requestStatus

            if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                try {
                    LoggerImpl.i(null, "[HiveIAP] Amazon productData Size: ${response.productData.size}")
                    // Skus that the store did not return are simply absent from the cache; that
                    // does not fail the connect.
                    for (product: Product in response.productData.values) {
                        amazonStoreProducts[product.sku] = AmazonStoreProduct(
                            product
                        ).apply {
                            LoggerImpl.d("[HiveIAP] Amazon AmazonStoreProduct: $this")
                        }
                    }
                    isInitialized = true
                    listener.onIAPV4MarketInfo(ResultAPI(), iapTypeList)
                } catch (e: Exception) {
                    isInitialized = false
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailMarketConnect,
                            "Amazon response exception. $e"
                        ),
                        iapTypeList
                    )
                }
            } else {
                // Any status other than SUCCESSFUL is reported as a failed connect, with the
                // status in the message.
                isInitialized = false
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        errorCode = ResultAPI.RESPONSE_FAIL,
                        code = ResultAPI.Code.IAPV4FailMarketConnect,
                        addtionalMessage = "Amazon response failed. ${response.requestStatus}"
                    ), iapTypeList
                )
            }
        }
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] Amazon pause")
        // The helper is paused before the base pause, and onResume reverses the order, so the
        // helper's activity is nested inside the base lifecycle.
        amazonStoreHelper.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] Amazon resume")
        amazonStoreHelper.onResume()
    }

    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] Amazon purchase")
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] Amazon purchaseSubscriptionUpdate")
        // oldMarketPid is not used; a subscription change goes through the same path as a normal
        // purchase.
        internalPurchase(marketPid, additionalInfo, listener)
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Amazon restore")
        // Restores only consumable receipts; restoreSubscription below handles subscriptions.
        internalRestore(ProductType.CONSUMABLE, listener)
    }

    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] Amazon restoreSubscription")
        internalRestore(ProductType.SUBSCRIPTION, listener)
    }

    private fun internalPurchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        // A second call while one is pending gets IN_PROGRESS right away, and the pending purchase
        // goes on untouched.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] Amazon purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] Amazon purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        // The pid must be known to getProductInfo and also be in the local cache; a miss in either
        // lookup ends in the INVALID_PARAM failure below.
        val productInfo: IAPV4Product? = getProductInfo(marketPid)
        val product: AmazonStoreProduct? =
            if (productInfo != null) {
                LoggerImpl.i("[HiveIAP] Amazon purchase marketPid: $marketPid")
                amazonStoreProducts[marketPid]
            } else
                null

        if (marketPid.isBlank() || productInfo == null || product == null) {
            LoggerImpl.wL("[HiveIAP] Amazon purchase error: need product info for market pid: $marketPid, $productInfo, $product")
            LoggerImpl.wR("[HiveIAP] Amazon purchase error: need product info for market pid: ")

            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] Amazon purchase error: need product info for market pid"
                ),
                null,
                listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] Amazon Purchasing")
        isPurchasing = true
        // Before buying, the purchase history is scanned. Any receipt with the same sku, of any
        // product type, stops the purchase with NEED_RESTORE.
        amazonStoreHelper.getPurchaseUpdates { _, receipts ->
            var isOwned = false
            for (receipt: Receipt in receipts) {
                if (receipt.sku == marketPid) {
                    isOwned = true
                    break
                }
            }

            if (isOwned) {
                isPurchasing = false
                IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                        ResultAPI.NEED_RESTORE,
                        ResultAPI.Code.IAPV4NeedRestore,
                        "[HiveIAP] Amazon need restore"
                    ), null, listener
                )
            } else {
                // Only reached when no existing receipt matches; isPurchasing stays true until
                // this response arrives.
                amazonStoreHelper.purchase(marketPid) { purchaseResponse ->
                    var resultAPI: ResultAPI? = null
                    // The when yields the receipt and, as a side effect, fills resultAPI for each
                    // status branch except a successful purchase whose sku is unknown.
                    val iapV4Receipt: IAPV4Receipt? = when (purchaseResponse.requestStatus) {
                        PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                            val pid = purchaseResponse.receipt.sku
                            val sku = getProductInfo(pid)
                            // A successful purchase whose sku getProductInfo does not know yields
                            // no receipt and leaves resultAPI null.
                            if (sku == null) {
                                null
                            } else {
                                AmazonReceipt(
                                    product = sku,
                                    additionalInfo = additionalInfo,
                                    userData = purchaseResponse.userData,
                                    receipt = purchaseResponse.receipt
                                ).apply {
                                    resultAPI = ResultAPI()
                                }
                            }
                        }
                        PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                            resultAPI = ResultAPI(
                                ResultAPI.NEED_RESTORE,
                                ResultAPI.Code.IAPV4NeedRestore,
                                "[HiveIAP] Amazon need restore"
                            )
                            null
                        }
                        else -> {
                            resultAPI = ResultAPI(
                                ResultAPI.CANCELED,
                                ResultAPI.Code.IAPV4CancelPayment,
                                "[HiveIAP] Amazon purchase canceled. ${purchaseResponse.requestStatus}"
                            )
                            null
                        }
                    }

                    // resultAPI is still null only in the case above, so a successful store
                    // purchase for an unknown product is reported as RESPONSE_FAIL with a null
                    // receipt.
                    if (resultAPI == null) {
                        resultAPI = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4ProductNotExistInIAPServer,
                            "[HiveIAP] Purchase success but product not exist in iap server."
                        )
                    }

                    // The flag is cleared before the callback, so the listener can start another
                    // purchase at once.
                    isPurchasing = false
                    // The !! cannot fail, because the check just above assigns resultAPI when it
                    // is null.
                    IAPV4Impl.onPurchaseFinish(resultAPI!!, iapV4Receipt, listener)
                }
            }
        }
    }

    private fun internalRestore(productType: ProductType, listener: IAPV4RestoreListener) {
        amazonStoreHelper.getPurchaseUpdates { response, receipts ->
            val resultAPI: ResultAPI
            // Stays null only when the request fails; on success it is at least an empty list.
            var iapV4Receipt: ArrayList<IAPV4Receipt>? = null

            if (response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                iapV4Receipt = arrayListOf()

                // An empty history reports NothingToRestore together with an empty receipt list.
                if (receipts.isEmpty()) {
                    resultAPI =
                        ResultAPI(
                            ResultAPI.RESTORE_NOT_OWNED,
                            ResultAPI.Code.IAPV4NothingToRestore
                        )
                } else {
                    for (receipt: Receipt in receipts) {
                        // Receipts of the other product type are skipped, and so are skus
                        // getProductInfo does not know. For example, restoring consumables from
                        // one known consumable and one subscription receipt yields one receipt.
                        if (receipt.productType == productType) {
                            val productInfo = getProductInfo(receipt.sku) ?: continue
                            iapV4Receipt?.add(
                                AmazonReceipt(
                                    product = productInfo,
                                    additionalInfo = "",
                                    userData = response.userData,
                                    receipt = receipt
                                )
                            )
                        }
                    }

                    // Receipts existed but none passed the filters, so this is reported the same
                    // as having none.
                    if (iapV4Receipt?.isEmpty() == true) {
                        resultAPI =
                            ResultAPI(
                                ResultAPI.RESTORE_NOT_OWNED,
                                ResultAPI.Code.IAPV4NothingToRestore
                            )
                    } else {
                        resultAPI = ResultAPI()
                    }
                }
            } else {
                resultAPI =
                    ResultAPI(
                        errorCode = ResultAPI.RESPONSE_FAIL,
                        code = ResultAPI.Code.IAPV4FailToRestore,
                        addtionalMessage = "[HiveIAP] Amazon restore failed. ${response.requestStatus}"
                    )
            }
            // Every branch ends here, so the restore listener is notified exactly once per
            // request.
            IAPV4Impl.onRestoreFinish(resultAPI, iapV4Receipt, listener)
        }
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] Amazon transactionFinish : $marketPid")
        amazonStoreHelper.getPurchaseUpdates { _, receipts ->
            val amazonReceipts = mutableListOf<Receipt>()

            // Collects every receipt for this pid, but only the first one is used below.
            receipts.forEach { receipt ->
                if (receipt.sku == marketPid)
                    amazonReceipts.add(receipt)
            }

            if (amazonReceipts.isEmpty()) {
                IAPV4Impl.onTransactionFinish(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                        "[HiveIAP] Amazon transactionFinish - not owned purchase item : $marketPid"
                    ), marketPid, null, listener
                )
            } else {
                // Fulfillment is sent for the first matching receipt before the product lookup, so
                // it is sent even when no IAPV4 receipt can be built.
                amazonStoreHelper.notifyFulfillment(amazonReceipts[0].receiptId)
                val iapV4StoreProduct = getProductInfo(marketPid)
                val amazonReceipt: IAPV4Receipt? = if (iapV4StoreProduct != null) {
                    // User data is built from the helper's current user id and marketplace, not
                    // taken from the purchase-updates response.
                    AmazonReceipt(
                        iapV4StoreProduct,
                        additionalInfo = null,
                        UserDataBuilder().setUserId(amazonStoreHelper.currentAmazonUserId)
                            .setMarketplace(amazonStoreHelper.currentMarketPlace).build(),
                        amazonReceipts[0]
                    )
                } else
                    null
                // Success is reported once fulfillment is sent, even if the product lookup failed
                // and the receipt is null.
                IAPV4Impl.onTransactionFinish(
                    result = ResultAPI(), marketPid, iapReceipt = amazonReceipt, listener
                )
            }
        }
    }
}
