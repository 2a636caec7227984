/*
 * Connects the shared purchase layer to the ONE store payment plugin. It loads product info, runs
 * one payment at a time, keeps each successful payment as a stored transaction until the game
 * finishes it, and hands back those still pending on restore. marketConnect fills
 * oneStoreProducts, and getProductInfo, getSubscriptionProductInfo and the receipt builders read
 * product data from there. The plugin is built lazily on first use and released in onDestroy. The
 * isPurchasing flag is shared by purchase and restore: each sets it when it starts, and it is
 * cleared again by finishPurchaseTransaction, finishRestoreTransaction, transactionFinish or
 * onDestroy.
 */
package com.galvivo.iapv4.onestoreapi4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle
import com.skplanet.dodo.IapPlugin
import com.skplanet.dodo.IapResponse
import com.skplanet.dodo.ProcessType
import com.skplanet.dodo.helper.ConverterFactory
import com.skplanet.dodo.helper.PaymentParams
import com.skplanet.dodo.pdu.Response

/**
 * A single shared instance, so the product map, the purchase flag and the cached plugin are the
 * same for every caller in the process.
 */
object OneStoreApi4 : BaseMarketAPI() {

    /**
     * Products from the last successful product-info response, keyed by marketPid. Nothing here
     * removes entries, so a later connect overwrites matching pids and keeps the rest.
     */
    var oneStoreProducts = HashMap<String, OneStoreApi4Product>()

    init {
        LoggerImpl.d("[HiveIAP] create OneStoreApi4")
    }

    /**
     * Lock shared by purchase and restore. While it is true, both refuse new work with
     * IN_PROGRESS, so at most one payment or restore runs at a time.
     */
    private var isPurchasing = false

    /**
     * Cached plugin instance. onDestroy sets it back to null so the next access builds a fresh
     * plugin.
     */
    private var iapPlugin: IapPlugin? = null

    /**
     * Builds the plugin on first access and stores it through also, so later reads reuse it. It
     * prefers the most recent activity and otherwise uses the init-provider context. TEST and
     * SANDBOX zones map to "development", and every other zone maps to "release".
     */
    private val oneStoreIapPlugin: IapPlugin
        get() = iapPlugin ?: run {
        val context = if (HiveActivity.isActivityInitialized()) {
            HiveActivity.getRecentActivity()
        } else HiveCoreInitProvider.initContext
        val zone = when (Configuration.zone) {
            Configuration.ZoneType.TEST, Configuration.ZoneType.SANDBOX -> "development"
            else -> "release"
        }
        IapPlugin.getPlugin(context, zone)
    }.also { iapPlugin = it }

    /**
     * Reports exactly one market-info result for each call. The two early checks call the listener
     * directly on the calling thread. Every plugin-driven outcome is posted to the main looper
     * instead.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 marketConnect")
        val marketIds = ArrayList<IAPV4.IAPV4Type>().apply {
            add(IAPV4.IAPV4Type.ONESTORE)
        }

        // Probes for the plugin class by name, so a build without the ONE store library gets a
        // DEVELOPER_ERROR result before IapPlugin is touched.
        val isExist = runCatching {
            Class.forName("com.skplanet.dodo.IapPlugin")
        }.isSuccess

        if (!isExist) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 library not exist.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.DEVELOPER_ERROR, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] OneStoreApi4 library not exist."),
                marketIds
            )
            return
        }

        // Connecting needs market settings from the base class with at least one pid. If they are
        // missing, the result is NETWORK and isInitialized stays false.
        if (!isMarketValueInitialized() || market.marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 market data is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] OneStoreApi4 market data is nothing."),
                marketIds
            )
            return
        }

        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 pid : $pid")
        }

        // Sends an asynchronous product-info request for the market's app id. The returned request
        // id only shows that the request was accepted, and the real result arrives through this
        // callback.
        val requestId = oneStoreIapPlugin.sendCommandProductInfo(object : IapPlugin.RequestCallback {

            override fun onError(identifier: String, code: String, msg: String) {
                val message = "[HiveIAP] OneStoreApi4 requestProductInfo : onError() identifier: $identifier code: $code msg: $msg"
                LoggerImpl.w(message)
                val resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreResponseError, message)
                // Plugin callbacks may arrive off the main thread, so the listener is always
                // invoked through a main-looper handler.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { listener.onIAPV4MarketInfo(resultAPI, marketIds) }
            }

            override fun onResponse(response: IapResponse?) {
                LoggerImpl.i("[HiveIAP] OneStoreApi4 requestCommand - request_product_info : onResponse()")
                // A null response or one with a zero content length is treated as a network
                // failure (see the else branch below), and no parsing is attempted.
                val resultAPI: ResultAPI = if (response != null && response.contentLength != 0L) {
                    val responseData =
                        ConverterFactory.getConverter().fromJson(response.contentToString)
                    if (responseData == null) {
                        val invalidResponseMsg = "[HiveIAP] OneStoreApi4 response is null."
                        LoggerImpl.w(invalidResponseMsg)
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4OneStoreInvalidResponseData, invalidResponseMsg)
                    } else {
                        LoggerImpl.i("[HiveIAP] OneStoreApi4 requestProductInfo - onResponse() From: \n" +
                            "----------\n" +
                            response.contentToString + "\n" +
                            "----------\nTo:" +
                            responseData +
                            "\n" +
                            "----------")
                        // Only the result code "0000" counts as success. Any other code becomes
                        // RESPONSE_FAIL carrying both the code and the server message.
                        if ("0000" == responseData.result.code) {
                            if (responseData.result.product != null) {
                                LoggerImpl.d("[HiveIAP] OneStoreApi4 initialize success")
                                val successResultMessage =
                                    "[HiveIAP] OneStoreApi4 initialize success"
                                val successResultAPI = ResultAPI(
                                    ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    successResultMessage
                                )

                                // Each product is wrapped on its own. A product whose
                                // OneStoreApi4Product constructor throws is dropped silently, and
                                // the connect still reports success. For example, 3 products with
                                // one bad entry leaves 2 entries in the map.
                                for (product: Response.Product in responseData.result.product) {
                                    kotlin.runCatching {
                                        OneStoreApi4Product(product)
                                    }.getOrNull()?.let {
                                        oneStoreProducts[it.marketPid] = it
                                    }
                                }
                                // isInitialized becomes true only on this path. onDestroy relies
                                // on it to decide whether to shut the plugin down.
                                isInitialized = true
                                successResultAPI
                            } else {
                                val productNullMsg =
                                    "[HiveIAP] OneStoreApi4 productList is null"
                                LoggerImpl.w(productNullMsg)
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPV4OneStoreProductNotExist,
                                    productNullMsg
                                )
                            }
                        } else {
                            val errorMsg = "[HiveIAP] OneStoreApi4 requestProductInfo error: " +
                                responseData.result.code + ", msg: " + responseData.result.message
                            LoggerImpl.w(errorMsg)
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4OneStoreResponseError,
                                errorMsg
                            )
                        }
                    }
                } else {
                    val responseNUllMessage =
                        "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                    LoggerImpl.w(responseNUllMessage)
                    ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4OneStoreNetworkError, responseNUllMessage)
                }
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    listener.onIAPV4MarketInfo(
                        resultAPI,
                        marketIds
                    )
                }
            }
        }, ProcessType.FOREGROUND_IF_NEEDED, market.marketAppId)

        // A null or blank request id means the plugin did not take the request, so the failure is
        // reported here as NETWORK. A valid id is only logged.
        if (requestId.isNullOrBlank()) {
            val message = "[HiveIAP] OneStoreApi4 requestProductInfo : request failure : RequestId is invalid"
            LoggerImpl.w(message)
            val resultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4OneStoreError, message)
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { listener.onIAPV4MarketInfo(resultAPI, marketIds) }
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 requestProductInfo - requestId : $requestId")
        }
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getProductInfo")
        // Passes a copy of the current product values, so later changes to the map do not affect
        // the list the listener receives.
        internalProductInfo("OneStoreApi4", ArrayList(oneStoreProducts.values), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getSubscriptionProductInfo(subscription)")
        // Uses the same product map as getProductInfo, and the base-class helper produces the
        // subscription view from it.
        internalSubscriptionProductInfo("OneStoreApi4", ArrayList(oneStoreProducts.values), listener)
    }

    /**
     * Starts a ONE store payment for marketPid. After isPurchasing is set, every path ends in
     * finishPurchaseTransaction, which clears the flag again. The purchase must be finished later
     * with transactionFinish, or picked up by restore.
     */
    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 purchase")
        // Refuses a second payment while one is still open, including while a restore holds the
        // flag.
        if (isPurchasing) {
            val errorMessage = "[HiveIAP] OneStoreApi4 purchase error: now Purchasing!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, errorMessage),
                null,
                listener
            )
            return
        }
        val product = getProductInfo(marketPid)
        // A pid with no product info is rejected as INVALID_PARAM with a need-market-connect code,
        // before any request is sent.
        if (product == null) {
            val nullProductError =
                "[HiveIAP] OneStoreApi4 purchase error: need product info for market pid: $marketPid"
            LoggerImpl.w(nullProductError)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4NeedMarketConnect, nullProductError),
                null,
                listener
            )
            return
        }
        LoggerImpl.i("[HiveIAP] OneStoreApi4 purchase - marketAppId: " + market.marketAppId + ", marketPid: " + marketPid + ", additionalInfo: " + additionalInfo)
        // The flag is set before the request is sent, so a purchase or restore started while the
        // plugin UI is open is refused.
        isPurchasing = true

        val paramBuilder = PaymentParams.Builder(
            market.marketAppId,
            marketPid
        )
        // The tid is attached only when additionalInfo has content, so null and blank values are
        // both left out.
        if (!additionalInfo.isNullOrBlank()) {
            paramBuilder.addTid(additionalInfo)
        }
        // The game user id is the vid when present and the uid otherwise. The same fallback is
        // written into every transaction below.
        paramBuilder.addGameUserId(
            HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
        )
        val params = paramBuilder.build()

        val requestId =
            oneStoreIapPlugin.sendPaymentRequest(object : IapPlugin.RequestCallback {
                override fun onError(identifier: String, code: String, msg: String) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $identifier code: $code msg: $msg")
                    // Error code "-101" is reported as a user cancel. Any other code becomes a
                    // payment failure carrying the identifier, code and message.
                    val resultAPI = if ("-101" == code) {
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.IAPV4CancelPayment,
                            "[HiveIAP] OneStoreApi4 requestPurchaseItem - user cancel"
                        )
                    } else {
                        val message =
                            "[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $identifier code: $code msg: $msg"
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreFailPayment, message)
                    }

                    val transaction =
                        IAPV4Impl.TransactionInfo.Transaction(
                            IAPV4.IAPV4Type.ONESTORE.value,
                            marketPid
                        )
                    transaction.serverId = Configuration.serverId
                    transaction.additionalInfo = additionalInfo
                    transaction.purchaseVid =
                        HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
                    // Failed payments carry no receipt and are not stored, so
                    // finishPurchaseTransaction passes the failure straight through.
                    transaction.receipt = null
                    finishPurchaseTransaction(resultAPI, transaction, listener)
                }

                override fun onResponse(response: IapResponse?) {
                    LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem : onResponse")
                    var resultAPI: ResultAPI
                    var receipt: String? = null
                    // This branch requires a length above zero, so a missing, empty or
                    // negative-length response all go to the network-error branch.
                    if (response != null && response.contentLength > 0) {
                        val responseData =
                            ConverterFactory.getConverter().fromJson(response.contentToString)
                        if (responseData == null) {
                            LoggerImpl.w("[HiveIAP] OneStoreApi4 onResponse() invalid response data")
                            resultAPI = ResultAPI(
                                ResultAPI.NETWORK,
                                ResultAPI.Code.IAPV4OneStoreInvalidResponseData,
                                "[HiveIAP] OneStoreApi4 onResponse() invalid response data"
                            )
                        } else {
                            LoggerImpl.i(
                                "[HiveIAP] OneStoreApi4 requestPurchaseItem - onResponse() From: " +
                                    "\n----------\n" +
                                    response.contentToString +
                                    "\n----------\nTo:" +
                                    responseData +
                                    "\n----------"
                            )
                            // "0000" keeps the raw response JSON as the receipt. 9100, 9200 and
                            // 9300 are reported as a user cancel, and any other code as a failed
                            // payment.
                            when (responseData.result.code) {
                                "0000" -> {
                                    LoggerImpl.i("[HiveIAP] OneStoreApi4 onResponse() response code success")
                                    resultAPI = ResultAPI(
                                        ResultAPI.SUCCESS,
                                        ResultAPI.Code.Success,
                                        "[HiveIAP] OneStoreApi4 onResponse() response code success"
                                    )
                                    receipt = response.contentToString
                                }
                                "9100", "9200", "9300" -> {
                                    LoggerImpl.d("[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel")
                                    resultAPI = ResultAPI(
                                        ResultAPI.CANCELED,
                                        ResultAPI.Code.IAPV4CancelPayment,
                                        "[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel"
                                    )
                                }
                                else -> {
                                    val failureMsg =
                                        "[HiveIAP] OneStoreApi4 Failed to request to purchase a item: " + responseData.result.code + ", " + responseData.result.message
                                    LoggerImpl.w(failureMsg)
                                    resultAPI = ResultAPI(
                                        ResultAPI.RESPONSE_FAIL,
                                        ResultAPI.Code.IAPV4FailPayment,
                                        failureMsg
                                    )
                                }
                            }
                        }
                    } else {
                        val responseNullMsg = "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                        LoggerImpl.w(responseNullMsg)
                        resultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4OneStoreNetworkError, responseNullMsg)
                    }
                    val transaction =
                        IAPV4Impl.TransactionInfo.Transaction(
                            IAPV4.IAPV4Type.ONESTORE.value,
                            marketPid
                        )
                    transaction.serverId = Configuration.serverId
                    transaction.additionalInfo = additionalInfo
                    transaction.purchaseVid =
                        HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
                    transaction.receipt = receipt
                    // Only successful payments are stored in TransactionInfo. They stay there
                    // until transactionFinish removes them, and restore can return them in the
                    // meantime.
                    if (resultAPI.isSuccess) {
                        IAPV4Impl.TransactionInfo.add(transaction)
                    }
                    // The receipt is parsed a second time inside finishPurchaseTransaction. That
                    // step can still turn this success into a failure.
                    finishPurchaseTransaction(resultAPI, transaction, listener)
                }
            }, params)

        // The request was not accepted, so the purchase is closed right away. The result is not a
        // success, so no receipt is parsed and isPurchasing is cleared.
        if (requestId.isNullOrBlank()) {
            LoggerImpl.w("[HiveIAP] OneStoreApi4 requestPurchaseItem : request failure : RequestId is invalid")
            finishPurchaseTransaction(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4OneStoreInvalidResponseData,
                    "[HiveIAP] OneStoreApi4 requestPurchaseItem : request failure : RequestId is invalid"
                ),
                IAPV4Impl.TransactionInfo.Transaction(
                    IAPV4.IAPV4Type.ONESTORE.value,
                    marketPid
                ).apply {
                    this.serverId = Configuration.serverId
                    this.additionalInfo = additionalInfo
                    this.purchaseVid = HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
                    this.receipt = null
                },
                listener
            )
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem - requestId : $requestId")
        }
    }

    /**
     * Returns the pending ONE store transactions as receipts, without removing them. The game
     * still has to call transactionFinish for each one.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 restore")
        if (isPurchasing) {
            val errorMessage = "[HiveIAP] OneStoreApi4 restore error: now Purchasing!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, errorMessage),
                null,
                listener
            )
            return
        }
        // isPurchasing doubles as the found marker here: it becomes true if any stored transaction
        // belongs to ONE store. For example, with two stored transactions and only one of them
        // from ONE store, the flag is set and the receipts are built.
        IAPV4Impl.TransactionInfo.get().forEach {
            if (it.marketId == IAPV4.IAPV4Type.ONESTORE.value) {
                isPurchasing = true
            }
        }
        if (isPurchasing) {
            // finishRestoreTransaction clears the flag on both of its outcomes.
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 restore transaction is nothing")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] OneStoreApi4 restore transaction is nothing"),
                null,
                listener
            )
        }
    }

    /**
     * Closes a stored purchase and hands the game a receipt for it. The stored transaction is
     * removed whether or not its receipt can be rebuilt, so a damaged entry is not returned by
     * later restores.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 transactionFinish : $marketPid")
        var resultAPI: ResultAPI
        var receipt: OneStoreApi4Receipt? = null
        val transaction = IAPV4Impl.TransactionInfo.get(
            IAPV4.IAPV4Type.ONESTORE.value,
            marketPid
        )
        if (transaction != null) {
            var responseData: Response? = null
            // Parsing errors are caught and logged. responseData then stays null, and the call
            // reports RESPONSE_FAIL with a finish-fail code.
            try {
                responseData =
                    ConverterFactory.getConverter().fromJson(transaction.receipt)
            } catch (e: Exception) {
                val message = "[HiveIAP] OneStoreApi4 invalid transaction data: $e"
                LoggerImpl.w(message)
            }

            // Product info must still be known for the pid, or no receipt is built even when the
            // stored JSON parses.
            val originProduct = getProductInfo(transaction.marketPid)
            if (responseData != null && originProduct != null) {
                LoggerImpl.d("[HiveIAP] OneStoreApi4 transaction consume : $transaction")
                resultAPI = ResultAPI()
                receipt = OneStoreApi4Receipt(
                    originProduct,
                    transaction.additionalInfo,
                    transaction.purchaseVid,
                    responseData
                )
            } else {
                val errorMsg = "[HiveIAP] OneStoreApi4 invalid transaction data"
                LoggerImpl.w(errorMsg)
                resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreFinishFail, errorMsg)
            }
            IAPV4Impl.TransactionInfo.remove(transaction)
        } else {
            val notOwned = "[HiveIAP] OneStoreApi4 transactionFinish consume - not owned purchase item : $marketPid"
            LoggerImpl.w(notOwned)
            resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreFinishFail, notOwned)
        }
        // The flag is cleared on every path, including when no matching transaction was found.
        isPurchasing = false
        IAPV4Impl.onTransactionFinish(resultAPI, marketPid, receipt, listener)
    }

    /**
     * Turns a purchase outcome into the final callback. Only a success is parsed into a receipt,
     * and non-success results are passed through with a null receipt.
     */
    private fun finishPurchaseTransaction(
        result: ResultAPI,
        transaction: IAPV4Impl.TransactionInfo.Transaction,
        purchaseListener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish purchase transaction: $result")
        var resultAPI = result
        var receipt: OneStoreApi4Receipt? = null
        if (resultAPI.isSuccess) {
            val response = ConverterFactory.getConverter().fromJson(transaction.receipt)
            val originProduct = this.getProductInfo(transaction.marketPid)

            // If the stored receipt does not parse or the product is unknown, the success becomes
            // RESPONSE_FAIL. The transaction already added to TransactionInfo is left in place.
            if (response != null && originProduct != null) {
                receipt = OneStoreApi4Receipt(
                    originProduct,
                    transaction.additionalInfo,
                    transaction.purchaseVid,
                    response
                )
            } else {
                val errorMsg = "[HiveIAP] OneStoreApi4 invalid response data"
                LoggerImpl.w(errorMsg)
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4OneStoreFinishFail,
                    errorMsg
                )
            }
        }
        // Clearing the flag here releases the lock that purchase took before sending its request.
        isPurchasing = false
        IAPV4Impl.onPurchaseFinish(resultAPI, receipt, purchaseListener)
    }

    /**
     * Builds one receipt for each stored ONE store transaction that parses and has known product
     * info. Entries that fail either check are skipped and logged, but not removed.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish restore transaction")
        val receipts = ArrayList<IAPV4.IAPV4Receipt>()
        for (transaction: IAPV4Impl.TransactionInfo.Transaction in IAPV4Impl.TransactionInfo.get()) {
            if (transaction.marketId == IAPV4.IAPV4Type.ONESTORE.value) {
                var response: Response? = null
                try {
                    response =
                        ConverterFactory.getConverter().fromJson(transaction.receipt)
                } catch (exception: Exception) {
                    val errorMsg = "[HiveIAP] OneStoreApi4 invalid response data: $exception"
                    LoggerImpl.w(errorMsg)
                }
                val originProduct = this.getProductInfo(transaction.marketPid)
                if (response != null && originProduct != null) {
                    val receipt = OneStoreApi4Receipt(
                        originProduct,
                        transaction.additionalInfo,
                        transaction.purchaseVid,
                        response
                    )
                    receipts.add(receipt)
                } else {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data")
                }
            }
        }
        // An empty list is reported as RESTORE_NOT_OWNED. For example, 3 stored transactions with
        // one unreadable receipt give 2 receipts and the message "restore success: 2".
        if (receipts.isEmpty()) {
            val msg = "[HiveIAP] OneStoreApi4 restore not owned."
            LoggerImpl.i(msg)
            isPurchasing = false
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, msg),
                null,
                restoreListener
            )
        } else {
            val msg = "[HiveIAP] OneStoreApi4 restore success: " + receipts.size
            LoggerImpl.i(msg)
            isPurchasing = false
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg),
                receipts,
                restoreListener
            )
        }
    }

    /**
     * Shuts down the plugin only after a successful connect, because isInitialized is true only
     * when the product-info request has already created and cached it.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 destroy")
        if (isInitialized) {
            try {
                // Any Throwable from exit is swallowed, so the state reset and the base-class
                // teardown below always run.
                oneStoreIapPlugin.exit()
            } catch (ignore: Throwable) {
            }
            // Dropping the cached plugin makes the next access build a new one, picking up the
            // activity and zone current at that time.
            iapPlugin = null
        }
        isInitialized = false
        // Resetting the flag lets a later purchase or restore start, even if a callback from the
        // old plugin never arrived.
        isPurchasing = false
        super.onDestroy(activity)
    }

}
