/*
 * Acts as the Google Play backend of the IAPV2 market API, using PlayStoreHelper for billing calls
 * and IAPV2Network for server checks. initialize connects the helper and caches product details by
 * market product id in playStoreProducts, which purchase, restore and getShopInfo read, so
 * initialize must succeed first. purchase starts the billing flow. finishPurchase turns the
 * billing result into a ResultAPI, sends the receipt or a failure log to the server, and consumes
 * the purchase once the server confirms it. restore queries owned in-app purchases, checks each
 * with the server, consumes the confirmed ones and reports them together. The isPurchasing and
 * isRestoring flags keep purchase and restore from overlapping.
 */
package com.galvivo.iapv2.google

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.google.PlayStoreHelper
import com.galvivo.iapv4.google.PlayStoreProduct
import com.galvivo.standalone.HiveLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import unnamed.IAPV2Impl

/**
 * A singleton, so the flags, the product cache and the helper last for the whole process and are
 * shared by every caller.
 */
internal object PlayStore : IAPV2BaseMarketAPI() {

    /**
     * Set only in purchase after its checks pass, and cleared on each path through finishPurchase
     * and in onDestroy; while true, both purchase and restore reject new calls with IN_PROGRESS.
     */
    private var isPurchasing: Boolean = false
    /**
     * Set only in restore and cleared on each of its exits; finishPurchase and onDestroy clear it
     * as well.
     */
    private var isRestoring: Boolean = false

    // product id 에 대응하는 정보를 모두 담은 객체
    private val playStoreProducts: HashMap<String, PlayStoreProduct> = hashMapOf()

    /**
     * Assigned once in init and never replaced, so the helper keeps the activity that was most
     * recent when the object was first touched.
     */
    private val playStoreHelper: PlayStoreHelper // PlayStoreHelper instance

    /**
     * Background work (connection, queries, consumes) runs here; mainDispatcher is used only to
     * call initialize listeners after the product query.
     */
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main

    /**
     * Runs on first access to the object; the lambda given to the helper passes the interwork URI
     * to HiveLifecycle.onProcessUri each time the helper invokes it.
     */
    init {
        LoggerImpl.d("[HiveIAP] create PlayStore")
        playStoreHelper = PlayStoreHelper(HiveActivity.getRecentActivity()) {
            HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
        }
    }

    /**
     * Reports exactly one onIAPMarketInfo result per call. With no pids, the listener runs on the
     * caller's thread; connection-failure and already-initialized results run on the Default
     * dispatcher; query-failure and success results run on Main.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")

        val marketList = arrayListOf(
            IAP.IAPType.GOOGLE_PLAYSTORE
        )

        // Rejects setup before any connection attempt when the market has no configured pids.
        if (market.marketPids.isEmpty()) {
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPMarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPFailMarketInitialize,
                    "[HiveIAP] PlayStore pids is nothing"
                ), marketList
            )
            return
        }

        for (pid in market.marketPids) {
            LoggerImpl.i("[HiveIAP] PlayStore pid : $pid")
        }

        // The rest runs in a new, unowned CoroutineScope, so this method returns before setup
        // finishes and nothing cancels the coroutine.
        CoroutineScope(defaultDispatcher).launch {
            LoggerImpl.i("[HiveIAP] PlayStore starting setup")

            val isConnectionSuccess = playStoreHelper.awaitStartConnection()

            // A failed connection clears isInitialized even when an earlier run had set it, so the
            // next call repeats the full query.
            if(!isConnectionSuccess) {
                LoggerImpl.w("[HiveIAP] PlayStore connection failed")
                isInitialized = false
                listener.onIAPMarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPPlayStoreSetupFail,
                        "[HiveIAP] PlayStore connection failed"
                    ), marketList
                )
                return@launch
            }

            // Checked only after connecting, so a repeated call still makes sure the helper is
            // connected but skips the product query.
            if (isInitialized) {
                LoggerImpl.i("[HiveIAP] PlayStore was isInitialized, skip.")
                listener.onIAPMarketInfo(
                    ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore success (skip)"
                    ), marketList
                )
                return@launch
            }

            val productIds = ArrayList<String>()
            for (pid in market.marketPids) {
                productIds.add(pid)
            }

            // Null means the query failed; an empty list is not null and still leads to success
            // with no new products cached.
            val consumableProductDetails = playStoreHelper.awaitQueryConsumableProductDetails(productIds)

            if (consumableProductDetails == null) {
                LoggerImpl.w("[HiveIAP] PlayStore consumable query product detail error")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPMarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPPlayStoreQueryInventoryFail,
                            "[HiveIAP] PlayStore consumable query product detail error"
                        ), marketList
                    )
                }
                return@launch
            }

            // Entries are keyed by the store's productId and overwrite older ones; the map is
            // never cleared here, so products cached by an earlier initialization stay. Example:
            // pids ["a","b"] with details returned only for "a" caches "a", logs "b" as does not
            // exist, and still reports success.
            for (productDetail in consumableProductDetails) {
                playStoreProducts[productDetail.productId] = PlayStoreProduct(productDetail)
                LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${productDetail.productId}]: $productDetail")
            }

            for (product in market.marketPids) {
                if (playStoreProducts.containsKey(product)) {
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[$product]: ${playStoreProducts[product]}")
                } else {
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[$product]: does not exist")
                }
            }

            LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")
            isInitialized = true
            withContext(mainDispatcher) {
                listener.onIAPMarketInfo(
                    ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore success"
                    ), marketList
                )
            }
        }
    }

    /**
     * Synchronized together with restore, so checking and setting the two flags cannot interleave
     * between these two entry points.
     */
    @Synchronized
    override fun purchase(pid: String, listener: IAPV2Impl.PurchaseCallback) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $pid")

        // These rejections return before isPurchasing is set, so they leave the flow already in
        // progress untouched.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IAPV2Impl.finishPurchase(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] PlayStore purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IAPV2Impl.finishPurchase(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressRestoring,
                    "[HiveIAP] PlayStore purchase error: now Restoring!"
                ), null, listener
            )
            return
        }

        // The game pid is mapped to an IAPProduct, and its marketPid is the key into the cache; a
        // null gameProduct makes the key null and the lookup returns null.
        val gameProduct = this.getProductInfo(pid)
        val product = playStoreProducts[gameProduct?.marketPid]
        val productDetail = product?.productDetails

        // The purchase goes on only when the game product exists and its market pid was returned
        // by the store query during initialize.
        if (pid.isBlank() || gameProduct == null || productDetail == null) {
            LoggerImpl.w("[HiveIAP] PlayStore purchase error: need product info for pid: $pid")
            IAPV2Impl.finishPurchase(
                ResultAPI(ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPNeedShopInitialize,
                    "[HiveIAP] PlayStore purchase error: need product info for pid"
                ), null, listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $pid")
        // Set before the billing flow starts; it stays true until finishPurchase reaches one of
        // its end paths.
        isPurchasing = true

        // The callback carries the gameProduct and product found here, so finishPurchase reports
        // against the pid the caller asked for.
        playStoreHelper.purchaseFlow(HiveActivity.getRecentActivity(), productDetail, null, IAPV2Impl.getAccountHash(HiveLifecycle.account)) { billingResult, purchase ->
            finishPurchase(gameProduct, product, billingResult, purchase, listener)
        }
    }

    /**
     * Works in two stages: it first maps the billing outcome to resultApi, then either sends the
     * receipt for server checking and consumption or sends a failure log, and in both cases ends
     * by clearing the flags and calling back the listener.
     */
    private fun finishPurchase(gameProduct: IAP.IAPProduct, playStoreProduct: PlayStoreProduct?, billingResult: BillingResult, purchase: Purchase?, listener: IAPV2Impl.PurchaseCallback) {
        val resultApi: ResultAPI
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: ${billingResult.responseCode} (${billingResult.debugMessage})")
        LoggerImpl.iL("\n    purchase: $purchase")

        // Only an OK response with a non-null Purchase reaches the purchase-state check; whether
        // each resulting code later counts as a failure depends on ResultAPI.isFailure.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PENDING -> {
                    resultApi =
                        ResultAPI(
                            ResultAPI.ITEM_PENDING,
                            ResultAPI.Code.IAPV4PlayStorePending,
                            "[HiveIAP] PlayStore purchase PENDING"
                        )
                    LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")
                }

                Purchase.PurchaseState.PURCHASED -> {
                    resultApi =
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] PlayStore purchase successful"
                        )
                    LoggerImpl.d("[HiveIAP] PlayStore purchase successful")
                }

                else -> {
                    resultApi =
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailPayment,
                            "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE"
                        )
                    LoggerImpl.w("[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                }
            }
        } else { // purchase failed
            // OK with a null purchase also ends up here and falls to the generic branch, giving a
            // message like "purchase failed: 0", since BillingResponseCode.OK is 0.
            when (billingResult.responseCode) {
                // user canceled
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    resultApi =
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.IAPCancelPayment,
                            "[HiveIAP] PlayStore purchase user canceled"
                        )
                    LoggerImpl.w("[HiveIAP] PlayStore purchase user canceled")
                }

                // already owned
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // An owned, unconsumed item blocks a new purchase, so the caller is sent to
                    // restore, which consumes owned items.
                    resultApi =
                        ResultAPI(
                            ResultAPI.NEED_RESTORE,
                            ResultAPI.Code.IAPNeedRestore,
                            "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED"
                        )
                    LoggerImpl.w("[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                }

                // other cases - error
                else -> {
                    val errorMessage = "[HiveIAP] PlayStore purchase failed: " + billingResult.responseCode
                    resultApi =
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailPayment,
                            errorMessage
                        )

                    LoggerImpl.w(errorMessage)
                }
            }
        }

        // 성공 응답과 함께 정상 영수증이 넘어왔을 경우에는 보내준다.
        if (!resultApi.isFailure && purchase != null) {
            // Body for the server's receipt check, with market_purchase_status 1 and request_type
            // 1; the restore path sends request_type 2 and the failure log sends status 0.
            try {
                val requestBody = JSONObject()

                val receipt = JSONObject()
                receipt.put(HiveKeys.KEY_purchase_data, purchase.originalJson)
                receipt.put(HiveKeys.KEY_signature, purchase.signature)

                // request receipt info
                requestBody.put(HiveKeys.KEY_receipt, receipt)

                requestBody.put(HiveKeys.KEY_pid, gameProduct.gamePid)
                requestBody.put(HiveKeys.KEY_price, gameProduct.price)
                requestBody.put(HiveKeys.KEY_currency, gameProduct.currency)
                // Only the first product of the Purchase is used; an empty products list throws
                // here and ends in the NEED_RESTORE catch below.
                requestBody.put(HiveKeys.KEY_market_pid, purchase.products[0])
                requestBody.put(HiveKeys.KEY_market_purchase_status, 1)
                requestBody.put(HiveKeys.KEY_request_type, 1)

                requestBody.put(HiveKeys.KEY_server_id, Configuration.serverId)
                requestBody.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo2)

                // The server response decides the next step: a finished network task leads to
                // consumption, anything else passes the server's own result straight to the
                // listener.
                IAPV2Network.purchase(requestBody) { purchaseResultApi, _, productApi, transactionId, isFinishedNetworkTask ->
                    LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $resultApi")
                    // A new coroutine is needed because awaitConsumePurchase suspends and this
                    // network callback does not.
                    CoroutineScope(defaultDispatcher).launch {
                        var originalProduct: MarketProduct? = null
                        val finishResult: ResultAPI
                        if (isFinishedNetworkTask) {
                            LoggerImpl.d("[HiveIAP] PlayStore purchase isTransactionFinish : $isFinishedNetworkTask")

                            // The purchase is consumed only after the server has finished its
                            // task, so a purchase the server has not accepted stays owned on the
                            // store.
                            val consumeResult = playStoreHelper.awaitConsumePurchase(purchase.products[0])
                            if (consumeResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                                LoggerImpl.i("[HiveIAP] PlayStore purchase successful")
                                // On a good consume, the billing-derived resultApi is reported,
                                // not the server's purchaseResultApi; the server's product and
                                // transaction id are still passed along.
                                finishResult = resultApi

                                // Writes the receipt into the shared cached product object, so
                                // this receipt is also what later readers of playStoreProducts
                                // see.
                                originalProduct = playStoreProducts[purchase.products[0]]
                                originalProduct?.run {
                                    this.receipt = purchase.originalJson
                                }
                            } else {
                                // consume 을 진행하였으나, response code 가 성공이 아닌 경우
                                LoggerImpl.w("[HiveIAP] PlayStore finish purchase transaction consume error")
                                // The server accepted the purchase but it could not be consumed;
                                // it stays owned, so restore can find it and consume it later.
                                finishResult =
                                    ResultAPI(
                                        ResultAPI.NEED_RESTORE,
                                        ResultAPI.Code.IAPNeedRestore,
                                        "[HiveIAP] PlayStore finish purchase transaction consume error"
                                    )
                            }
                        } else {
                            // error case
                            LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: $resultApi")
                            // No consume happens here; the flags are cleared before the callback
                            // so the listener can start a new flow right away.
                            isPurchasing = false
                            isRestoring = false
                            IAPV2Impl.finishPurchase(purchaseResultApi, null, listener)
                            return@launch
                        }

                        // Cleared before dispatch for the same reason: the listener may call
                        // purchase or restore again from inside the callback.
                        isPurchasing = false
                        isRestoring = false

                        IAPV2Impl.dispatchPurchaseResult(
                            finishResult,
                            originalProduct,
                            productApi,
                            transactionId,
                            listener
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches failures while building the body or sending the request; the Play
                // purchase may still be owned, so NEED_RESTORE is reported.
                LoggerImpl.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")

                isPurchasing = false
                isRestoring = false

                IAPV2Impl.finishPurchase(ResultAPI(ResultAPI.NEED_RESTORE,
                    ResultAPI.Code.IAPNeedRestore,
                    "[HiveIAP] PlayStore purchase Error : $e"), null, listener)
                return
            }
        } else { // purchase failed
            // log failed pid
            try {
                // Fire-and-forget log of the failed attempt; its response is only logged and does
                // not change the result passed to the listener.
                val requestBody = JSONObject()
                requestBody.put(HiveKeys.KEY_receipt, JSONObject.NULL)
                requestBody.put(HiveKeys.KEY_pid, gameProduct.gamePid)
                requestBody.put(HiveKeys.KEY_price, gameProduct.price)
                requestBody.put(HiveKeys.KEY_currency, gameProduct.currency)
                // Can be null when the product was not cached; org.json drops a key whose value is
                // put as null.
                requestBody.put(HiveKeys.KEY_market_pid, playStoreProduct?.productId)
                requestBody.put(HiveKeys.KEY_market_purchase_status, 0)
                requestBody.put(HiveKeys.KEY_market_fail_msg, billingResult.debugMessage)
                requestBody.put(HiveKeys.KEY_request_type, 1)
                requestBody.put(HiveKeys.KEY_server_id, Configuration.serverId)
                requestBody.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo2)

                IAPV2Network.purchase(requestBody) { purchaseResultApi, _, _, _, _ ->
                    LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log) : $purchaseResultApi")
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: $e")
            }

            // Flags are cleared whether or not the log request succeeded, then the billing-derived
            // failure is reported.
            isPurchasing = false
            isRestoring = false

            IAPV2Impl.finishPurchase(resultApi, null, listener)
        }
    }

    /**
     * Uses a snapshot of the cached products, so it lists nothing before a successful initialize.
     */
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore shopInfo")
        internalShopInfo(subLogTag = "PlayStore",
            baseStoreProducts = ArrayList<MarketProduct>(playStoreProducts.values),
            locationCode = locationCode,
            listener = listener)
    }

    /**
     * Reports exactly one finishRestore or dispatchRestoreResult per call, from a background
     * coroutine unless it is rejected at once.
     */
    @Synchronized
    override fun restore(listener: IAPV2Impl.RestoreCallback) {
        LoggerImpl.i("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore error: now Purchasing!")
            IAPV2Impl.finishRestore(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore error: now Restoring!")
            IAPV2Impl.finishRestore(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressRestoring,
                    "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"
                ), null, listener
            )
            return
        }

        // Set under the same lock as purchase's checks, before the async work, so a purchase
        // called in the meantime is rejected.
        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            try {
                // Returns the billing result and a nullable purchase list; a non-OK code or a null
                // list ends the restore as RESPONSE_FAIL.
                val queryResult = playStoreHelper.queryPurchasesAsync(BillingClient.ProductType.INAPP)
                val purchaseList = queryResult.second
                if (queryResult.first.responseCode != BillingClient.BillingResponseCode.OK || purchaseList == null) {
                    val errorMessage = "[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore queryPurchases failed: " +
                        "${queryResult.first.responseCode} (${queryResult.first.debugMessage})"

                    LoggerImpl.w(errorMessage)
                    isRestoring = false
                    IAPV2Impl.finishRestore(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailRestore,
                            errorMessage
                        ), null, listener
                    )
                    return@launch
                }

                LoggerImpl.d("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore query was successful.")

                // Holds the result finally dispatched: it starts as UNKNOWN and the server
                // responses in the loop below update it.
                var finishRestoreTransactionResult = ResultAPI(
                    ResultAPI.UNKNOWN,
                    ResultAPI.Code.CommonUnknown,
                    "UNKNOWN"
                )

                // Pairs of the server's product and transaction id, one per purchase the server
                // confirmed.
                val responsePurchaseList = ArrayList<Pair<IAP.IAPProduct, String>>()
                for (purchase in purchaseList) {
                    try {
                        // Matches only the first product of each purchase; purchases whose market
                        // pid maps to no game product are skipped without a server call.
                        val productInfo = getProductInfoByMarketPid(purchase?.products?.get(0).orEmpty())

                        if (productInfo == null) {
                            // It is not a product requested
                            continue
                        }

                        // Send a request to the server to check if it is a valid receipt info.
                        val requestBody = JSONObject()

                        val receipt = JSONObject()
                        receipt.put(HiveKeys.KEY_purchase_data, purchase?.originalJson)
                        receipt.put(HiveKeys.KEY_signature, purchase?.signature)

                        // request receipt info
                        requestBody.put(HiveKeys.KEY_receipt, receipt)

                        requestBody.put(HiveKeys.KEY_pid, productInfo.gamePid)
                        requestBody.put(HiveKeys.KEY_price, productInfo.price)
                        requestBody.put(HiveKeys.KEY_currency, productInfo.currency)
                        requestBody.put(HiveKeys.KEY_market_pid, purchase?.products?.get(0))
                        requestBody.put(HiveKeys.KEY_market_purchase_status, 1)
                        requestBody.put(HiveKeys.KEY_request_type, 2)

                        requestBody.put(HiveKeys.KEY_server_id, Configuration.serverId)
                        // No per-call additional info exists in restore, so the key is sent as
                        // JSONObject.NULL.
                        requestBody.put(HiveKeys.KEY_additionalinfo, JSONObject.NULL)

                        // The list is read right after the loop, so each confirmed purchase must
                        // have been added by the time purchaseSync returns.
                        IAPV2Network.purchaseSync(requestBody) { resultApi, _, productApi, transactionId, isFinishedNetworkTask ->
                            LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $resultApi")
                            // A confirmed response overwrites any error kept so far; a later
                            // failure with a larger errorCode can still replace it, so the final
                            // result depends on the order of purchases.
                            if(isFinishedNetworkTask && productApi != null && !transactionId.isNullOrBlank()) {
                                LoggerImpl.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response isTransactionFinish true")
                                responsePurchaseList.add(Pair(productApi, transactionId))
                                finishRestoreTransactionResult = resultApi
                            } else {
                                // Otherwise the response with the larger errorCode wins; with
                                // errorCode 3 kept and a response of 5, the 5 replaces it.
                                if (finishRestoreTransactionResult.errorCode < resultApi.errorCode) {
                                    finishRestoreTransactionResult = resultApi
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // An exception for one purchase is only logged, so the other purchases are
                        // still checked.
                        LoggerImpl.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: $e")
                    }
                }

                // With nothing confirmed, the result is RESTORE_NOT_OWNED, and any server error
                // gathered in finishRestoreTransactionResult is dropped.
                if (responsePurchaseList.isEmpty()) {
                    LoggerImpl.i("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore not owned.")
                    isRestoring = false
                    IAPV2Impl.finishRestore(
                        ResultAPI(
                            ResultAPI.RESTORE_NOT_OWNED,
                            ResultAPI.Code.IAPNothingToRestore,
                            "[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore not owned"
                        ), null, listener
                    )
                } else {
                    LoggerImpl.i("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore owned. : ${responsePurchaseList.size}")
                    // consume all owned items.
                    CoroutineScope(defaultDispatcher).launch {
                        val restoredProducts = ArrayList<MarketProduct>()
                        val restoredGameProducts = ArrayList<IAP.IAPProduct>()
                        val comsumedIds = ArrayList<String>()
                        val receiptList = ArrayList<String>()

                        for (targetProduct in responsePurchaseList) {
                            // Consumes by the marketPid of the product the server returned, not by
                            // the raw purchase.
                            val consumeResult = playStoreHelper.awaitConsumePurchase(targetProduct.first.marketPid)
                            if (consumeResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                                LoggerImpl.i("[HiveIAP] PlayStore restore awaitConsumePurchase successful")

                                // Items missing from the cache are consumed but left out of all
                                // four lists, so they are not reported to the listener.
                                val originalProduct = playStoreProducts[targetProduct.first.marketPid]
                                originalProduct?.run {
                                    receipt = consumeResult.second?.originalJson
                                    restoredProducts.add(this)
                                    restoredGameProducts.add(targetProduct.first)
                                    comsumedIds.add(targetProduct.second)
                                    // An empty entry is added for each restored item so
                                    // receiptList stays the same length as the other lists and
                                    // lines up with them by index.
                                    receiptList.add("")
                                }
                            } else {
                                // A failed consume leaves the item owned and unreported, so a
                                // later restore can pick it up again.
                                LoggerImpl.w("[HiveIAP] PlayStore restore transaction consume error")
                            }
                        }

                        LoggerImpl.i("[HiveIAP] PlayStore restore consume end: ${responsePurchaseList.size}")
                        isRestoring = false
                        // Sends the accumulated server result even when every consume failed and
                        // the lists are empty.
                        IAPV2Impl.dispatchRestoreResult(
                            finishRestoreTransactionResult,
                            restoredProducts,
                            restoredGameProducts,
                            comsumedIds,
                            receiptList,
                            listener
                        )
                    }
                }
            } catch (e: Throwable) {
                // Catches Throwable, not just Exception, so the flag is cleared and the listener
                // called on any error before the consume coroutine starts.
                val errorMessage =
                    "[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore queryPurchases exception: $e"

                LoggerImpl.w(errorMessage)
                isRestoring = false
                IAPV2Impl.finishRestore(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, errorMessage),
                    null, listener
                )
            }
        }
    }

    /**
     * The balance API does not apply to this market, so it reports NOT_SUPPORTED with a balance of
     * 0.
     */
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore balance")
        LoggerImpl.w("[HiveIAP] PlayStore balance not supported api")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore balance not supported api"
            ), 0
        )
    }

    /**
     * Reports NOT_SUPPORTED with a balance of 0, in the same way as getBalanceInfo.
     */
    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore showCharge")
        LoggerImpl.w("[HiveIAP] PlayStore showCharge not supported api")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore showCharge not supported api"
            ), 0
        )
    }

    /**
     * Passes a null market list, unlike initialize, which always passes a list naming
     * GOOGLE_PLAYSTORE.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore showPayment")
        LoggerImpl.w("[HiveIAP] PlayStore showPayment not supported api")
        listener.onIAPMarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore showPayment not supported api"
            ), null
        )
    }

    /**
     * The base class resumes first and the helper after; onPause runs in the reverse order.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)

        LoggerImpl.d("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()

        super.onPause(activity)
    }

    /**
     * Clearing isInitialized makes the next initialize query products again; clearing the flags
     * lets a new purchase or restore start even if a flow was cut off. The product cache is kept.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        playStoreHelper.onDestroy()

        super.onDestroy(activity)
    }
}
