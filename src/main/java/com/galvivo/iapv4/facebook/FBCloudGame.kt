/*
 * Connects the IAPV4 layer to the cloud-game store reached through FBCloudGameHelper, turning the
 * helper's callbacks into ResultAPI values and FBCloudGameReceipt objects. marketConnect has to
 * succeed first, because it fills fbCloudGameProducts from the store catalog. purchase, restore
 * and transactionFinish need a product found both there and through the base class
 * getProductInfo(pid) lookup before they build a receipt. Every outcome is passed to IAPV4Impl's
 * finish methods rather than straight to the listener. The isPurchasing and isRestoring flags are
 * shared by purchase and restore, so a purchase and a restore can't both be waiting on the helper.
 */
package com.galvivo.iapv4.facebook

import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl

object FBCloudGame : BaseMarketAPI() {

    /**
     * Runs once, when the singleton is first touched.
     */
    init {
        LoggerImpl.d("[HiveIAP] create FBCloudGame")
    }

    /**
     * Built on first use, which in practice is marketConnect. The elvis falls back to the most
     * recent activity's application context only when the init provider's application context is
     * null.
     */
    private val fbCloudGameHelper: FBCloudGameHelper by lazy {
        val context = HiveCoreInitProvider.initContext.applicationContext
            ?: HiveActivity.getRecentActivity().applicationContext
        FBCloudGameHelper(context)
    }

    /**
     * Store catalog keyed by productID, filled only by a successful getCatalog in marketConnect.
     * Entries are added or overwritten, never removed here. A pid missing from this map makes
     * purchase, restore and transactionFinish treat the product as unknown.
     */
    private val fbCloudGameProducts = hashMapOf<String, FBCloudGameProduct>()
    /**
     * Set just before the helper purchase call and cleared in its callback; restore also checks
     * it.
     */
    private var isPurchasing = false
    /**
     * Set just before getPurchases and cleared in its callback; purchase also checks it.
     */
    private var isRestoring = false

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame productInfo")
        // Hands over a copy of the catalog values in HashMap order, which is unspecified. The list
        // is empty until marketConnect has succeeded.
        internalProductInfo(
            "FBCloudGame",
            ArrayList(fbCloudGameProducts.values),
            listener
        )
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame marketConnect")

        // The same single-entry type list is reported with every outcome of this method.
        val iapTypeList = arrayListOf<IAPV4.IAPV4Type>()
        iapTypeList.add(IAPV4.IAPV4Type.FACEBOOK_CLOUD_GAME)

        // Stops only when both the consumable and the subscription pid lists are empty. For
        // example, no consumable pids and one subscription pid still goes on to connect, though
        // only consumable pids are logged below.
        if (market.marketPidList.isEmpty()
            && market.marketSubscriptionPidList.isEmpty()
        ) {
            LoggerImpl.e("[HiveIAP] FBCloudGame product ids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] FBCloudGame Game pids is nothing"
                ),
                iapTypeList
            )
            return
        } else {
            for (productID in market.marketPidList) {
                LoggerImpl.i("[HiveIAP] FBCloudGame pid : $productID")
            }
        }

        // The lambda parameter isInitialized shadows the property, so the object's own flag is
        // reached through this.isInitialized inside the callback.
        fbCloudGameHelper.onReady { isInitialized ->
            if (isInitialized) {
                // An earlier successful connect makes this report success without fetching the
                // catalog again, so repeated calls never refresh fbCloudGameProducts.
                if (this.isInitialized) {
                    LoggerImpl.d("[HiveIAP] FBCloudGame was isInitialized, skip.")
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] FBCloudGame was isInitialized, skip."
                        ),
                        iapTypeList
                    )
                    return@onReady
                }

                // A null or empty product list counts as a failure, the same as an unsuccessful
                // fetch.
                fbCloudGameHelper.getCatalog { isCatalogSuccess, productList ->
                    if (isCatalogSuccess && productList != null && productList.isNotEmpty()) {
                        for (product in productList) {
                            fbCloudGameProducts[product.productID] = product
                            LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products [${product.productID}]: $product")
                        }

                        // This loop only logs. Configured pids missing from the catalog don't fail
                        // the connection, but a later purchase of them is rejected with
                        // IAPV4EmptyParamMarketPID.
                        for (productId in market.marketPidList) {
                            if (fbCloudGameProducts.containsKey(productId)) {
                                LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products[$productId]: ${fbCloudGameProducts[productId]}")
                            } else {
                                LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products[$productId]: does not exist")
                            }
                        }

                        // The flag is set before the listener runs, so a connect started from
                        // inside the callback takes the skip branch.
                        this.isInitialized = true
                        LoggerImpl.i("[HiveIAP] FBCloudGame getCatalog was successful. setup finished.")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.SUCCESS,
                                ResultAPI.Code.Success,
                                "[HiveIAP] FBCloudGame getCatalog was successful. setup finished."
                            ),
                            iapTypeList
                        )
                    } else {
                        // Clearing the flag lets the next marketConnect retry the whole setup.
                        this.isInitialized = false
                        LoggerImpl.w("[HiveIAP] FBCloudGame getCatalog failed")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] FBCloudGame getCatalog failed"
                            ),
                            iapTypeList
                        )
                    }
                }
            } else {
                // The helper reported it isn't ready, so no catalog fetch is attempted.
                this.isInitialized = false
                LoggerImpl.w("[HiveIAP] FBCloudGame connection failed")
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailMarketConnect,
                        "[HiveIAP] FBCloudGame connection failed"
                    ),
                    iapTypeList
                )
            }
        }
    }

    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {

        // A second purchase while the helper callback is pending ends at once with IN_PROGRESS,
        // and the first purchase's state is left alone.
        if (isPurchasing) {
            LoggerImpl.w("[HiveIAP] FBCloudGame purchase error: now Purchasing!")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing,
                "[HiveIAP] FBCloudGame purchase error: now Purchasing!"
            )
            IAPV4Impl.onPurchaseFinish(result, null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.w("[HiveIAP] FBCloudGame purchase error: now Restoring!")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring,
                "[HiveIAP] FBCloudGame purchase error: now Restoring!"
            )
            IAPV4Impl.onPurchaseFinish(result, null, listener)
            return
        }

        // Both lookups must succeed. The game side comes from the base class and the store side
        // from the catalog, and the receipt needs both.
        val gameProduct = getProductInfo(marketPid)
        val marketProduct = fbCloudGameProducts[marketPid]

        if (marketPid.isBlank() || gameProduct == null || marketProduct == null) {
            LoggerImpl.wL("[HiveIAP] FBCloudGame purchase error: need product info for market pid: (marketPid: $marketPid, gameProduct: $gameProduct, marketProduct: $marketProduct")
            LoggerImpl.wR("[HiveIAP] FBCloudGame purchase error: need product info for market pid")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPV4EmptyParamMarketPID,
                "[HiveIAP] FBCloudGame purchase error: need product info for market pid"
            )
            IAPV4Impl.onPurchaseFinish(result, null, listener)
            return
        }

        LoggerImpl.i("[HiveIAP] FBCloudGame Purchasing. marketPid: $marketPid")

        // Set only after all checks pass, so a rejected call never leaves the flag stuck. It is
        // cleared at the end of the callback on every branch.
        isPurchasing = true
        fbCloudGameHelper.purchase(marketPid, additionalInfo) { isSuccess, error, purchase ->
            val response: ResultAPI
            val receipt: IAPV4.IAPV4Receipt?

            if (isSuccess) {
                if (purchase != null) {
                    // The receipt joins the game product, the store product and the store's
                    // purchase record.
                    receipt = FBCloudGameReceipt(
                        gameProduct,
                        marketProduct,
                        purchase
                    )
                    // The no-argument ResultAPI stands for success here, as it does in
                    // transactionFinish.
                    response = ResultAPI()
                } else {
                    // 문제 있음
                    receipt = null
                    LoggerImpl.w("[HiveIAP] FBCloudGame Purchase success but store sdk error. FBCloudGamePurchase not exist.")
                    response = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailPayment,
                        "[HiveIAP] FBCloudGame Purchase success but store sdk error. FBCloudGamePurchase not exist."
                    )
                }
            } else {
                // isSuccess is false

                receipt = null

                // A null error makes each comparison false, so it falls through to the generic
                // RESPONSE_FAIL branch with "null" in the message.
                if (error?.errorCode == 2581003) {
                    // network error
                    LoggerImpl.w("[HiveIAP] FBCloudGame purchase network failed.")
                    response = ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.IAPV4NetworkError,
                        "[HiveIAP] FBCloudGame purchase network failed."
                    )
                } else if (error?.errorCode == 2581004) {
                    // canceled by the user
                    LoggerImpl.d("[HiveIAP] FBCloudGame purchase user canceled.")
                    response = ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.IAPV4CancelPayment,
                        "[HiveIAP] FBCloudGame purchase user canceled."
                    )
                } else if (error?.errorCode == 2581006) {
                    // invalid request parameter
                    val message = "[HiveIAP] FBCloudGame purchase invalid param.\nerror: $error"
                    LoggerImpl.w(message)
                    // Shares IAPV4FailPayment with the generic branch; the two differ only in the
                    // INVALID_PARAM type.
                    response = ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.IAPV4FailPayment,
                        message
                    )
                } else {
                    val message = "[HiveIAP] FBCloudGame purchase failed.\nerror: $error"
                    LoggerImpl.w(message)
                    response = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailPayment,
                        message
                    )
                }
            }

            // Cleared before onPurchaseFinish, so a listener that starts another purchase inside
            // its callback isn't rejected as in progress.
            isPurchasing = false
            IAPV4Impl.onPurchaseFinish(response, receipt, listener)
        }
    }

    /**
     * Guarded the same way as purchase, but these conflicts are logged at error level.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] FBCloudGame restore error: now Purchasing!")
            val response = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing,
                "[HiveIAP] FBCloudGame restore error: now Purchasing!"
            )
            IAPV4Impl.onRestoreFinish(response, null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] FBCloudGame restore error: now Restoring!")
            val response = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring,
                "[HiveIAP] FBCloudGame restore error: now Restoring!"
            )
            IAPV4Impl.onRestoreFinish(response, null, listener)
            return
        }

        // Cleared at the end of the callback whatever getPurchases reports.
        isRestoring = true
        fbCloudGameHelper.getPurchases { isSuccess, error, purchases ->
            val response: ResultAPI
            // Stays null on failure and when the store returns no purchases. It becomes a list
            // only when there are purchases to map.
            var receipts: ArrayList<IAPV4.IAPV4Receipt>? = null

            if (isSuccess) {
                // isNullOrEmpty smart-casts purchases to non-null in the else branch.
                if (purchases.isNullOrEmpty()) {
                    response = ResultAPI(
                        ResultAPI.RESTORE_NOT_OWNED,
                        ResultAPI.Code.IAPV4NothingToRestore
                    )
                } else {
                    receipts = arrayListOf()
                    for (purchase in purchases) {
                        val gameProduct = getProductInfo(purchase.productID)
                        val marketProduct = fbCloudGameProducts[purchase.productID]
                        // Purchases of products missing from either lookup are skipped, not
                        // treated as failures. For example, three purchases with one unknown give
                        // two receipts and a success reporting count 2.
                        if (gameProduct == null || marketProduct == null) {
                            LoggerImpl.e(
                                "[HiveIAP] FBCloudGame restored but unknown product: (${purchase.productID}, $gameProduct, $marketProduct)"
                            )
                            continue
                        }
                        val receipt = FBCloudGameReceipt(
                            gameProduct,
                            marketProduct,
                            purchase
                        )
                        receipts.add(receipt)
                    }

                    // Every purchase being unknown ends as RESTORE_NOT_OWNED but hands over an
                    // empty list instead of null.
                    if (receipts.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] FBCloudGame restore not owned.")
                        response = ResultAPI(
                            ResultAPI.RESTORE_NOT_OWNED,
                            ResultAPI.Code.IAPV4NothingToRestore,
                            "[HiveIAP] FBCloudGame restore not owned."
                        )
                    } else {
                        val message = "[HiveIAP] FBCloudGame restore owned. count: ${receipts.size}"
                        LoggerImpl.i(message)
                        response = ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            message
                        )
                    }
                }
            } else {
                val message = "[HiveIAP] FBCloudGame restore failed.\n error: $error"
                LoggerImpl.w(message)
                response = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailToRestore,
                    message
                )
            }
            isRestoring = false
            IAPV4Impl.onRestoreFinish(response, receipts, listener)
        }
    }

    /**
     * Unlike purchase and restore, this doesn't check or set either in-progress flag.
     */
    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore transactionFinish : $marketPid")
        // The consume request goes out before the catalog check. An unknown pid still reaches the
        // helper and is reported as IAPV4ProductNotExist whatever the consume outcome.
        fbCloudGameHelper.consumePurchase(marketPid) { isSuccess, error, purchase ->
            var response: ResultAPI
            // Non-null only when the product is known, the purchase record exists and the consume
            // succeeded.
            var receipt: IAPV4.IAPV4Receipt? = null

            val gameProduct = getProductInfo(marketPid)
            val marketProduct = fbCloudGameProducts[marketPid]

            if (gameProduct == null || marketProduct == null) {
                val message = "[HiveIAP] FBCloudGame transactionFinish consume failed."
                LoggerImpl.w(message)
                response = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ProductNotExist,
                    message
                )
            } else if (purchase != null) {
                if (isSuccess) {
                    receipt = FBCloudGameReceipt(
                        gameProduct,
                        marketProduct,
                        purchase
                    )
                    response = ResultAPI()
                } else {
                    val message = "[HiveIAP] FBCloudGame transactionFinish consume failed.\nerror: $error"
                    LoggerImpl.w(message)
                    response = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4ResponseError,
                        message
                    )
                }
            } else {
                // A missing purchase record counts as a failure even when isSuccess is true.
                val message = "[HiveIAP] FBCloudGame transactionFinish consume failed."
                LoggerImpl.w(message)
                response = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ResponseError,
                    message
                )
            }
            // The pid is passed along even on failure, so the caller knows which transaction the
            // result belongs to.
            IAPV4Impl.onTransactionFinish(response, marketPid, receipt, listener)
        }
    }
}
