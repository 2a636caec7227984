/*
 * Connects the in-app purchase layer to the Oppo game-center SDK as a singleton market backend.
 * marketConnect checks that the SDK is available and that product ids are configured, then sets
 * isInitialized. A purchase may first fetch the Oppo ssoid, then builds a PayInfo and calls doPay.
 * On SDK success it records a pending transaction in TransactionInfo and reports a receipt.
 * restore rebuilds receipts from the stored Oppo transactions, and transactionFinish removes one
 * transaction by pid. The shared isPurchasing and isRestoring flags reject overlapping purchase
 * and restore calls, and transactionFinish clears both.
 */
package com.galvivo.iapv4.oppo

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys.KEY_appId
import com.prilerex.hivecore.HiveKeys.KEY_market_pid
import com.prilerex.hivecore.HiveKeys.KEY_oppoUid
import com.prilerex.hivecore.HiveKeys.KEY_orderId
import com.prilerex.hivecore.HiveKeys.KEY_productId
import com.prilerex.hivecore.HiveKeys.KEY_uid
import com.prilerex.hivecore.HiveKeys.KEY_vid
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.IAPV4CancelPayment
import com.galvivo.ResultAPI.Code.IAPV4EmptyParamMarketPID
import com.galvivo.ResultAPI.Code.IAPV4FailMarketConnect
import com.galvivo.ResultAPI.Code.IAPV4FailPayment
import com.galvivo.ResultAPI.Code.IAPV4InProgressPurchasing
import com.galvivo.ResultAPI.Code.IAPV4InProgressRestoring
import com.galvivo.ResultAPI.Code.IAPV4NotSupportedMarket
import com.galvivo.ResultAPI.Code.IAPV4NothingToRestore
import com.galvivo.ResultAPI.Code.IAPV4ResponseError
import com.galvivo.ResultAPI.Code.Success
import com.galvivo.analytics.logger.LoggerImpl as logger
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl.TransactionInfo
import com.galvivo.iapv4.IAPV4Impl.onPurchaseFinish
import com.galvivo.iapv4.IAPV4Impl.onRestoreFinish
import com.galvivo.iapv4.IAPV4Impl.onTransactionFinish
import com.galvivo.standalone.HiveLifecycle
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import kotlin.math.roundToInt

object OppoStore : BaseMarketAPI() {
    /**
     * Set only after internalPurchase has validated the product. Either doPay callback or
     * transactionFinish clears it; while it is true, purchase and restore fail at once with an
     * in-progress result.
     */
    private var isPurchasing = false
    /**
     * Set by restore when at least one stored Oppo transaction exists. It is cleared when
     * finishRestoreTransaction reports, or by transactionFinish.
     */
    private var isRestoring = false

    /**
     * Created in marketConnect; reading this lateinit property before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var oppoStoreHelper: OppoStoreHelper

    /**
     * Cached Oppo ssoid, reused across purchases once a lookup has parsed. When present it goes
     * into both the attach info and the transaction data.
     */
    private var oppoUid: String? = null

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        logger.d("[HiveIAP] OppoStore marketConnect")

        // Each connect call replaces any earlier helper instance.
        oppoStoreHelper = OppoStoreHelper()

        // The list holds only OPPO_APPMARKET and is handed to the listener on every outcome,
        // failures included.
        val supportedList = ArrayList<IAPV4Type>()
        supportedList.add(IAPV4Type.OPPO_APPMARKET)

        // When the SDK is unavailable, the market is reported as NOT_SUPPORTED and isInitialized
        // is set false.
        if (!oppoStoreHelper.checkOppoSDKAvailable()) {
            logger.e("[HiveIAP] OppoStore checkOppoSDKAvailable is false.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    IAPV4NotSupportedMarket,
                    "(OppoStore initialize not supported market)"
                ), supportedList
            )
            return
        }

        // check market pid
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            // Connecting fails only when both the one-time and the subscription pid lists are
            // empty; either list alone is enough to continue.
            logger.e("[HiveIAP] OppoStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    IAPV4FailMarketConnect,
                    "(OppoStore pids is nothing)"
                ), supportedList
            )
            return
        }
        // Only one-time pids are logged here; subscription pids are not listed.
        for (pid in market.marketPidList) {
            logger.i(null, "[HiveIAP] OppoStore pid : $pid")
        }

        isInitialized = true
        listener.onIAPV4MarketInfo(ResultAPI(), supportedList)
    }

    /**
     * Delegates to the base-class internalProductInfo with the store label and an empty list, so
     * the listener receives whatever that shared path produces.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        logger.d("[HiveIAP] OppoStore getProductInfo")
        internalProductInfo(
            "OppoStore",
            ArrayList(),
            listener
        )
    }

    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        // A second purchase while one is pending finishes at once with IAPV4InProgressPurchasing
        // and leaves the flag untouched.
        if (isPurchasing) {
            logger.e("[HiveIAP] OppoStore purchase error: now Purchasing!")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    IAPV4InProgressPurchasing,
                    "(OppoStore purchase error: now Purchasing!)"
                ), null, listener
            )
            return
        }
        // A purchase started during a restore is rejected the same way, with
        // IAPV4InProgressRestoring.
        if (isRestoring) {
            logger.e("[HiveIAP] OppoStore purchase error: now Restoring!")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    IAPV4InProgressRestoring,
                    "(OppoStore purchase error: now Restoring!)"
                ), null, listener
            )
            return
        }

        logger.d("[HiveIAP] OppoStore purchase")
        // The ssoid is requested only while none is cached. Both SDK callbacks go on to
        // internalPurchase, so a failed or unparsable lookup still proceeds with a null oppoUid.
        if (oppoUid.isNullOrBlank()) {
            GameCenterSDK.getInstance().doGetTokenAndSsoid(object : ApiCallback {
                override fun onSuccess(resultMsg: String) {
                    logger.i("[HiveIAP] OppoStore getOppoUid success")
                    try {
                        val json = JSONObject(resultMsg)
                        logger.i("[HiveIAP] OppoStore getOppoUid json $json")
                        // getString throws JSONException when ssoid is absent, which leaves
                        // oppoUid unchanged; the catch then falls through to the purchase.
                        oppoUid = json.getString("ssoid")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    internalPurchase(marketPid, additionalInfo, listener)
                }

                override fun onFailure(content: String, resultCode: Int) {
                    logger.i("[HiveIAP] OppoStore getOppoUid fail content : $content, resultCode : $resultCode")
                    internalPurchase(marketPid, additionalInfo, listener)
                }
            })
        } else
            internalPurchase(marketPid, additionalInfo, listener)
    }

    /**
     * Validates the product, builds the Oppo PayInfo and starts doPay. The flag is set only after
     * validation, so a rejected pid leaves isPurchasing false.
     */
    private fun internalPurchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        // Nullable lookup of the cached product for this pid. A blank pid or an unknown product
        // ends the purchase with IAPV4EmptyParamMarketPID before any state changes.
        val productInfo = getProductInfo(marketPid)
        logger.i("[HiveIAP] OppoStore purchase marketPid: $marketPid")
        if (marketPid.isBlank() || productInfo == null) {
            logger.w("[HiveIAP] OppoStore purchase error: need product info for market pid: $marketPid")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    IAPV4EmptyParamMarketPID,
                    "(OppoStore purchase error: need product info for market pid)"
                ), null, listener
            )
            return
        }

        isPurchasing = true
        // Price is converted to the smallest currency unit, rounded to the nearest unit. For
        // example, 6.0 becomes 600, and 0.29 * 100 = 28.999… becomes 29.
        val priceInt = (productInfo.price * 100).roundToInt()
        logger.i("[HiveIAP] OppoStore purchase price: ${productInfo.price}")
        logger.i("[HiveIAP] OppoStore purchase amount: $priceInt")
        // The attach info carries the market pid, the ssoid (JSON null when unknown) and the app
        // id, and is given to PayInfo as its attach string. A JSONException only skips the
        // remaining puts.
        val attachInfo = JSONObject()
        try {
            attachInfo.put(
                KEY_market_pid, marketPid
            )
            attachInfo.put(KEY_oppoUid, oppoUid ?: JSONObject.NULL)
            attachInfo.put(KEY_appId, Configuration.appId)
            logger.i("[HiveIAP] OppoStore purchase attachInfo: $attachInfo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Each attempt gets a fresh random UUID as its order id; the success handler reuses it in
        // the transaction data.
        val orderId = UUID.randomUUID().toString()
        val payInfo = PayInfo(orderId, attachInfo.toString(), priceInt)
        payInfo.productDesc = productInfo.description
        payInfo.productName = productInfo.title
        // The callback URL comes from the oppo entry of UrlManager's China market table.
        payInfo.callbackUrl = UrlManager.ChinaMarketCallbackUrl.oppo
        logger.i("[HiveIAP] OppoStore purchase orderId: $orderId")
        logger.i("[HiveIAP] OppoStore purchase productName: ${productInfo.title}")
        logger.i("[HiveIAP] OppoStore purchase productDesc: ${productInfo.description}")
        logger.i("[HiveIAP] OppoStore purchase callbackUrl: ${UrlManager.ChinaMarketCallbackUrl.oppo}")

        // Uses the app context from HiveCoreInitProvider; the result arrives asynchronously
        // through the ApiCallback below.
        GameCenterSDK.getInstance().doPay(
            HiveCoreInitProvider.initContext, payInfo,
            object : ApiCallback {
                override fun onSuccess(resultMsg: String) {
                    logger.i("[HiveIAP] OppoStore purchase onSuccess resultMsg : $resultMsg")
                    // The transaction data is built locally from the order id, the account uid and
                    // vid when non-blank, the pid, and the ssoid when known. The SDK's resultMsg
                    // is only logged.
                    val transactionData = JSONObject()
                    try {
                        transactionData.put(KEY_orderId, orderId)

                        val uid = HiveLifecycle.account.uid
                        if (!uid.isNullOrBlank())
                            transactionData.put(
                                KEY_uid, uid
                            )
                        val vid = HiveLifecycle.account.vid
                        if (!vid.isNullOrBlank())
                            transactionData.put(
                                KEY_vid, vid
                            )
                        transactionData.put(KEY_productId, marketPid)
                        if (!oppoUid.isNullOrBlank())
                            transactionData.put(KEY_oppoUid, oppoUid)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // This JSON string becomes the stored receipt; restore and transactionFinish
                    // later parse it back through OppoStorePurchaseInfo.
                    val purchaseInfo = OppoStorePurchaseInfo(transactionData.toString())
                    // Records a pending transaction keyed by the Oppo market id and the pid, so
                    // restore and transactionFinish can find it until it is removed.
                    TransactionInfo.add(TransactionInfo.Transaction(IAPV4Type.OPPO_APPMARKET.value, marketPid).apply {
                        serverId = Configuration.serverId
                        this.additionalInfo = additionalInfo
                        purchaseVid = purchaseInfo.vid
                        receipt = purchaseInfo.originalJson
                    })
                    val receipt = OppoStoreReceipt(
                        productInfo,
                        purchaseInfo,
                        additionalInfo,
                    )
                    // The listener gets a default ResultAPI and the receipt; isPurchasing is
                    // cleared only after this call returns.
                    onPurchaseFinish(
                        ResultAPI(),
                        receipt,
                        listener
                    )
                    isPurchasing = false
                }

                override fun onFailure(resultMsg: String, resultCode: Int) {
                    logger.i("[HiveIAP] OppoStore purchase onFailure resultMsg : $resultMsg, resultCode : $resultCode")
                    // Result code 1004 is reported as a user cancel (IAPV4CancelPayment); any
                    // other code is a payment failure with the code in its message.
                    if (1004 != resultCode) {
                        onPurchaseFinish(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                IAPV4FailPayment,
                                "(OppoStore resultCode:$resultCode)"
                            ), null, listener
                        )
                    } else {
                        onPurchaseFinish(
                            ResultAPI(
                                ResultAPI.CANCELED,
                                IAPV4CancelPayment,
                                "(OppoStore resultCode:$resultCode)"
                            ), null, listener
                        )
                    }
                    // Cleared after either failure report, so a new purchase can start.
                    isPurchasing = false
                }
            }
        )
    }

    /**
     * Rejects overlap with a pending purchase or restore, then restores only if stored Oppo
     * transactions exist.
     */
    override fun restore(listener: IAPV4RestoreListener) {
        logger.d("[HiveIAP] OppoStore restore")

        if (isPurchasing) {
            logger.e("[HiveIAP] OppoStore restore error: now Purchasing!")
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    IAPV4InProgressPurchasing,
                    "(OppoStore restore error: now Purchasing!)"
                ), null, listener
            )
            return
        }
        if (isRestoring) {
            logger.e("[HiveIAP] OppoStore restore error: now Restoring!")
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    IAPV4InProgressRestoring,
                    "(OppoStore restore error: now Restoring!)"
                ), null, listener
            )
            return
        }

        // isRestoring becomes true if any stored transaction belongs to the Oppo market. For
        // example, entries only for other markets leave it false, and the listener gets
        // IAPV4NothingToRestore.
        val transactions = TransactionInfo.get()
        for (t in transactions)
            if (t.marketId == IAPV4Type.OPPO_APPMARKET.value)
                isRestoring = true
        if (isRestoring) {
            finishRestoreTransaction(listener)
        } else {
            logger.i("[HiveIAP] OppoStore restore transaction is nothing")
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    IAPV4NothingToRestore,
                    "(OppoStore RESTORE_NOT_OWNED)"
                ), null, listener
            )
        }
    }

    /**
     * Turns each stored Oppo transaction into a receipt. Entries stay in TransactionInfo, so a
     * later restore reports them again until transactionFinish removes them.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4RestoreListener) {
        logger.d("[HiveIAP] OppoStore finish restore transaction")

        val restoredReceipts = ArrayList<IAPV4Receipt>()

        val transactions = TransactionInfo.get()
        for (t in transactions) {
            if (t.marketId == IAPV4Type.OPPO_APPMARKET.value) {
                var purchaseInfo: OppoStorePurchaseInfo? = null
                try {
                    // A receipt that fails to parse is only logged; the check below then skips the
                    // entry.
                    purchaseInfo = OppoStorePurchaseInfo(t.receipt)
                } catch (e: Exception) {
                    logger.w("[HiveIAP] OppoStore invalid response data: $e")
                }
                // Entries whose product is missing from the product cache are skipped too, and are
                // not removed.
                val productInfo = getProductInfo(t.marketPid)
                if (null == productInfo || null == purchaseInfo) {
                    logger.w("[HiveIAP] OppoStore invalid response data")
                    continue
                }
                // A missing additionalInfo becomes an empty string here, whereas the purchase path
                // passes the caller's nullable value as it is.
                restoredReceipts.add(
                    OppoStoreReceipt(
                        productInfo,
                        purchaseInfo,
                        t.additionalInfo ?: ""
                    )
                )
            }
        }

        // If every entry was skipped, the result is RESTORE_NOT_OWNED, the same as when there were
        // no entries at all.
        if (restoredReceipts.isEmpty()) {
            logger.i("[HiveIAP] OppoStore restore not owned.")
            isRestoring = false
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    IAPV4NothingToRestore,
                    "(OppoStore restore not owned)"
                ), null, restoreListener
            )
            return
        }

        // The flag is cleared before the listener runs, so the listener may start a new purchase
        // or restore.
        isRestoring = false
        logger.i("[HiveIAP] OppoStore restore success: ${restoredReceipts.size}")
        onRestoreFinish(
            ResultAPI(
                ResultAPI.SUCCESS, Success,
                "[HiveIAP] OppoStore restore success: ${restoredReceipts.size}"
            ), restoredReceipts, restoreListener
        )
    }

    /**
     * Market API
     */
    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4TransactionFinishListener
    ) {
        logger.d("[HiveIAP] OppoStore transactionFinish : $marketPid")
        // Finds the pending Oppo transaction for this pid, or null when none was recorded.
        val transaction = TransactionInfo.get(IAPV4Type.OPPO_APPMARKET.value, marketPid)
        val result: ResultAPI
        var receipt: OppoStoreReceipt? = null

        if (transaction != null) {
            var purchaseInfo: OppoStorePurchaseInfo? = null
            try {
                purchaseInfo = OppoStorePurchaseInfo(transaction.receipt)
            } catch (e: Exception) {
                logger.w("[HiveIAP] OppoStore invalid transaction data: $e")
            }

            val productInfo = getProductInfo(transaction.marketPid)
            // Unparsable stored data or an uncached product gives IAPV4ResponseError, but the
            // transaction is still removed below.
            if (null == productInfo || null == purchaseInfo) {
                logger.w("[HiveIAP] OppoStore invalid transaction data")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    IAPV4ResponseError,
                    "(OppoStore invalid response data)"
                )
            } else {
                logger.dL("[HiveIAP] OppoStore transaction consume : $transaction")
                logger.dR("[HiveIAP] OppoStore transaction consume : ${transaction.marketPid}")
                result = ResultAPI()

                receipt = OppoStoreReceipt(
                    productInfo,
                    purchaseInfo,
                    transaction.additionalInfo ?: ""
                )
            }
            // Removal happens whether or not parsing succeeded, so a bad entry is never restored
            // again.
            TransactionInfo.remove(transaction)
        } else {
            logger.w("[HiveIAP] OppoStore transactionFinish consume - not owned purchase item : $marketPid")
            result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                IAPV4ResponseError,
                "(OppoStore transactionFinish - not owned purchase item : $marketPid)"
            )
        }
        // Both flags are reset unconditionally, even when no transaction matched, so finishing any
        // pid unblocks purchase and restore.
        isPurchasing = false
        isRestoring = false
        onTransactionFinish(result, marketPid, receipt, listener)
    }
}
