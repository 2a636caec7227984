/*
 * Connects the in-app purchase layer to the Xiaomi game center SDK. marketConnect checks that the
 * SDK class loads and that product ids are configured. purchase sends a generated order to
 * miUniPay, and the SDK callback turns a successful payment into a JSON receipt that is stored as
 * a pending transaction. restore rebuilds receipts from those stored Xiaomi transactions, while
 * transactionFinish and transactionMultiFinish remove them and report results for each pid. The
 * isPurchasing and isRestoring flags are shared by all these calls so that only one purchase or
 * restore runs at a time, and marketConnect must run before purchase because it creates the
 * helper.
 */
package com.galvivo.iapv4.xiaomi

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys.KEY_cpOrderId
import com.prilerex.hivecore.HiveKeys.KEY_productCode
import com.prilerex.hivecore.HiveKeys.KEY_uid
import com.prilerex.hivecore.HiveKeys.KEY_vid
import com.prilerex.hivecore.HiveKeys.KEY_xiaomiUid
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.IAPV4EmptyParamMarketPID
import com.galvivo.ResultAPI.Code.IAPV4FailMarketConnect
import com.galvivo.ResultAPI.Code.IAPV4FailPayment
import com.galvivo.ResultAPI.Code.IAPV4InProgressPurchasing
import com.galvivo.ResultAPI.Code.IAPV4InProgressRestoring
import com.galvivo.ResultAPI.Code.IAPV4NeedSignIn
import com.galvivo.ResultAPI.Code.IAPV4NotSupportedMarket
import com.galvivo.ResultAPI.Code.IAPV4NothingToRestore
import com.galvivo.ResultAPI.Code.IAPV4ResponseError
import com.galvivo.ResultAPI.Code.Success
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.IAPV4Impl.TransactionInfo
import com.galvivo.iapv4.IAPV4Impl.TransactionInfo.Transaction
import com.galvivo.standalone.HiveLifecycle
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

internal object XiaomiStore : BaseMarketAPI() {
    /**
     * Assigned only in marketConnect, so a purchase call made before marketConnect reads an
     * uninitialized lateinit property and throws UninitializedPropertyAccessException.
     */
    internal lateinit var xiaomiStoreHelper: XiaomiStoreHelper

    /**
     * Set once a validated pay request goes to the SDK and cleared in handlePurchaseResult,
     * transactionFinish or transactionMultiFinish; while it is set, both purchase and restore are
     * refused with IAPV4InProgressPurchasing.
     */
    private var isPurchasing = false
    /**
     * Set by restore when at least one stored Xiaomi transaction exists, and cleared when
     * finishRestoreTransaction reports or when a transaction finish call runs.
     */
    private var isRestoring = false

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore marketConnect")
        // A new helper is created on every connect and replaces any earlier one.
        xiaomiStoreHelper = XiaomiStoreHelper()
        val marketList = ArrayList<IAPV4Type>()
        // The listener gets this one-element list on all three outcomes, so callers see the Xiaomi
        // market even when the connection fails.
        marketList.add(IAPV4Type.XIAOMI_APPSTORE)
        // Only checks that the SDK entry class can be loaded; when it cannot, the store is marked
        // uninitialized and NOT_SUPPORTED is reported.
        if (xiaomiStoreHelper.checkXiaomiSDKAvailable() == false) {
            LoggerImpl.e("[HiveIAP] XiaomiStore checkXiaomiSDKAvailable is false.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    IAPV4NotSupportedMarket,
                    "[HiveIAP] XiaomiStore initialize not supported market"
                ), marketList
            )
        } else if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            // Reached only when both the regular and the subscription pid lists are empty; a store
            // with just subscription pids passes this check.
            LoggerImpl.e("[HiveIAP] XiaomiStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    IAPV4FailMarketConnect,
                    "[HiveIAP] XiaomiStore pids is nothing"
                ), marketList
            )
        } else {
            // Only regular pids are logged; subscription pids are not listed.
            val pidList = market.marketPidList
            for (pid in pidList) {
                LoggerImpl.i(null, "[HiveIAP] XiaomiStore pid : $pid")
            }
            // No login check happens at connect time; purchase checks Xiaomi login separately on
            // each request.
            isInitialized = true
            listener.onIAPV4MarketInfo(
                ResultAPI(),
                marketList
            )
        }
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore getProductInfo")
        // Delegates to the base class with an empty extra list, and the listener receives whatever
        // internalProductInfo resolves.
        internalProductInfo("XiaomiStore", ArrayList(), listener)
    }


    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        // The guards run in this order: a purchase in flight, a restore in flight, then the Xiaomi
        // login state. The first one that applies picks the error code, and nothing is sent to the
        // SDK.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, IAPV4InProgressPurchasing, "[HiveIAP] XiaomiStore purchase error: now Purchasing!"),
                null,
                listener
            )
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: now Restoring!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, IAPV4InProgressRestoring, "[HiveIAP] XiaomiStore purchase error: now Restoring!"),
                null,
                listener
            )
        } else if (xiaomiStoreHelper.checkMiLogin() == false) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: need Xiaomi SignIn")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.INVALID_SESSION, IAPV4NeedSignIn, "[HiveIAP] XiaomiStore purchase error: need Xiaomi SignIn"),
                null,
                listener
            )
        } else {
            LoggerImpl.d("[HiveIAP] XiaomiStore purchase")
            internalPurchase(marketPid, additionalInfo, listener)
        }
    }

    private fun internalPurchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        val info = getProductInfo(marketPid)
        LoggerImpl.i("[HiveIAP] XiaomiStore purchase marketPid: $marketPid")

        // A blank pid or a pid with no product info is rejected with INVALID_PARAM before any flag
        // changes or any SDK call.
        if (marketPid.isBlank() || info == null) {
            LoggerImpl.w("[HiveIAP] XiaomiStore purchase error: need product info for market pid: $marketPid")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, IAPV4EmptyParamMarketPID, "[HiveIAP] XiaomiStore purchase error: need product info for market pid"),
                null,
                listener
            )
            return
        }

        // The flag is set only after validation, so a rejected request leaves it untouched; it
        // stays set until the SDK callback reaches handlePurchaseResult.
        isPurchasing = true
        // The quantity is fixed at 1, and the helper gives each order a random UUID as cpOrderId,
        // which is later written into the receipt.
        val mibuyInfo = xiaomiStoreHelper.createMiBuyInfo(marketPid, 1)
        // May be null when the SDK holds no account info; it is passed on unchanged to the
        // listener and into the receipt.
        val uid = xiaomiStoreHelper.getXiaomiUid()

        LoggerImpl.d("[HiveIAP] XiaomiStore internalPurchase cpOrderId " + mibuyInfo.cpOrderId + ", xiaomiUid " + uid)

        // The result arrives asynchronously through XiaomiPayListener, which carries all the
        // purchase context so that the callback needs nothing from this call's locals.
        MiCommplatform.getInstance().miUniPay(HiveActivity.getRecentActivity(), mibuyInfo, XiaomiPayListener(mibuyInfo, uid, marketPid, info, additionalInfo, listener))
    }

    private fun handlePurchaseResult(
        mibuyInfo: MiBuyInfo,
        uid: String?,
        marketPid: String,
        product: IAPV4Product,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener,
        errorCode: Int
    ) {
        // An SDK error code of 0 is treated as a paid order; any other code is reported as
        // IAPV4FailPayment with the code appended to the message, and no transaction is stored.
        if (errorCode == 0) {
            // create receipt
            val jobject = JSONObject()
            // The receipt JSON links the order id and product code to the game account uid and vid
            // (empty strings when unset) and to the Xiaomi uid. A JSONException is only printed,
            // which leaves the keys already written.
            try {
                jobject.put(KEY_cpOrderId, mibuyInfo.cpOrderId)
                jobject.put(KEY_uid, HiveLifecycle.account.uid ?: "")
                jobject.put(KEY_vid, HiveLifecycle.account.vid ?: "")
                jobject.put(KEY_productCode, mibuyInfo.productCode)
                jobject.put(KEY_xiaomiUid, uid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // XiaomiStorePurchaseInfo is built from the JSON string, and its vid and originalJson
            // feed the transaction stored below.
            val purchaseInfo = XiaomiStorePurchaseInfo(jobject.toString())

            // transaction
            TransactionInfo.add(
                Transaction(IAPV4Type.XIAOMI_APPSTORE.value, marketPid).apply {
                    // The transaction is stored before the listener is told, so the purchase can
                    // be recovered through restore until transactionFinish removes it by market id
                    // and pid.
                    serverId = Configuration.serverId
                    this.additionalInfo = additionalInfo
                    purchaseVid = purchaseInfo.vid
                    receipt = purchaseInfo.originalJson
                }
            )

            val receipt = XiaomiStoreReceipt(product, purchaseInfo, additionalInfo)
            IAPV4Impl.onPurchaseFinish(ResultAPI(), receipt, listener)
        } else {
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, IAPV4FailPayment, "[HiveIAP] XiaomiStore purchase failed. $errorCode"), null, listener)
        }
        // Cleared on both branches, and only after the listener has been called.
        isPurchasing = false
    }

    /**
     * Captures the order, Xiaomi uid, pid, product and extra info at purchase time and forwards
     * them, together with the SDK error code, to handlePurchaseResult.
     */
    private class XiaomiPayListener(
        private val mMiBuyInfo: MiBuyInfo,
        private val mXiaomiUid: String?,
        private val mMarketPid: String,
        private val mProduct: IAPV4Product,
        private val mAdditionalInfo: String?,
        private val mListener: IAPV4PurchaseListener
    ) : OnPayProcessListener {
        override fun finishPayProcess(errorCode: Int) {
            handlePurchaseResult(mMiBuyInfo, mXiaomiUid, mMarketPid, mProduct, mAdditionalInfo, mListener, errorCode)
        }
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore restore")

        when {
            isPurchasing -> {
                LoggerImpl.e("[HiveIAP] XiaomiStore restore error: now Purchasing!")
                IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, IAPV4InProgressPurchasing, "[HiveIAP] XiaomiStore restore error: now Purchasing!"), null, listener)
            }
            isRestoring -> {
                LoggerImpl.e("[HiveIAP] XiaomiStore restore error: now Restoring!")
                IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, IAPV4InProgressRestoring, "[HiveIAP] XiaomiStore restore error: now Restoring!"), null, listener)
            }
            else -> {
                // The loop only sets the flag and does not break. Any stored Xiaomi transaction,
                // whatever its pid, starts a restore: with one transaction for another market and
                // one for Xiaomi stored, isRestoring becomes true.
                for (info in TransactionInfo.get()) {
                    if (info.marketId == IAPV4Type.XIAOMI_APPSTORE.value) {
                        isRestoring = true
                    }
                }

                // When no Xiaomi transaction is stored, isRestoring stays false and
                // RESTORE_NOT_OWNED is returned at once.
                if (isRestoring == true) {
                    finishRestoreTransaction(listener)
                } else {
                    LoggerImpl.i("[HiveIAP] XiaomiStore restore transaction is nothing")
                    IAPV4Impl.onRestoreFinish(
                        ResultAPI(ResultAPI.RESTORE_NOT_OWNED, IAPV4NothingToRestore, "[HiveIAP] XiaomiStore restore HIVEIAP_RESTORE_NOT_OWNED"),
                        null,
                        listener
                    )
                }
            }
        }
    }

    private fun finishRestoreTransaction(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore finish restore transaction")

        // Receipts are rebuilt only from stored transactions. Nothing is requested from the SDK,
        // and the transactions stay stored until a transaction finish call removes them.
        val receiptList = ArrayList<IAPV4Receipt>()
        for (transaction in TransactionInfo.get()) {
            if (transaction.marketId == IAPV4Type.XIAOMI_APPSTORE.value) {
                var purchaseInfo: XiaomiStorePurchaseInfo? = null
                try {
                    // A receipt that fails to parse is caught and logged, and that transaction is
                    // skipped below, as is one whose pid has no product info.
                    purchaseInfo = XiaomiStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid response data: $e")
                }

                val product = getProductInfo(transaction.marketPid)
                if (product == null || purchaseInfo == null) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid response data")
                    continue
                }

                // A missing additionalInfo becomes an empty string here, whereas
                // handlePurchaseResult passes null through to its receipt.
                receiptList.add(XiaomiStoreReceipt(product, purchaseInfo, transaction.additionalInfo ?: ""))
            }
        }

        // Stored Xiaomi transactions can still end here. For example, a single stored receipt
        // whose pid no longer resolves to a product leaves the list empty and gives
        // RESTORE_NOT_OWNED.
        if (receiptList.isEmpty()) {
            LoggerImpl.i("[HiveIAP] XiaomiStore restore not owned.")
            // The flag is cleared before the callback on both branches, so the listener may start
            // a new purchase or restore straight away.
            isRestoring = false
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.RESTORE_NOT_OWNED, IAPV4NothingToRestore, "[HiveIAP] XiaomiStore restore not owned"),
                null,
                listener
            )
        } else {
            isRestoring = false
            LoggerImpl.i("[HiveIAP] XiaomiStore restore success: ${receiptList.size}")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.SUCCESS, Success, "[HiveIAP] XiaomiStore restore success: ${receiptList.size}"),
                receiptList,
                listener
            )
        }
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore transactionFinish : $marketPid")

        var resultAPI: ResultAPI
        var receipt: XiaomiStoreReceipt? = null

        // Looks up the one stored transaction matching the Xiaomi market id and this pid; other
        // stored transactions are left alone.
        val transaction = TransactionInfo.get(IAPV4Type.XIAOMI_APPSTORE.value, marketPid)
        if (transaction != null) {
            var purchaseInfo: XiaomiStorePurchaseInfo? = null
            try {
                purchaseInfo = XiaomiStorePurchaseInfo(transaction.receipt)
            } catch (e: java.lang.Exception) {
                LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data: $e")
            }

            val iapProduct: IAPV4Product? = getProductInfo(transaction.marketPid)
            if (iapProduct == null || purchaseInfo == null) {
                LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data")
                resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, IAPV4ResponseError, "[HiveIAP] XiaomiStore invalid response data")
            } else {
                LoggerImpl.dL("[HiveIAP] XiaomiStore transaction consume : $transaction")
                LoggerImpl.dR("[HiveIAP] XiaomiStore transaction consume : ${transaction.marketPid}")
                resultAPI = ResultAPI()
                receipt = XiaomiStoreReceipt(iapProduct, purchaseInfo, transaction.additionalInfo ?: "")
            }

            // Removed even when its receipt or product is invalid, so a corrupt entry is dropped
            // and reported as IAPV4ResponseError instead of being kept for restore.
            TransactionInfo.remove(transaction)
        } else {
            LoggerImpl.w("[HiveIAP] XiaomiStore transactionFinish consume - not owned purchase item : $marketPid")
            resultAPI =
                ResultAPI(ResultAPI.RESPONSE_FAIL, IAPV4ResponseError, "[HiveIAP] XiaomiStore transactionFinish - not owned purchase item : $marketPid")
        }
        // Both flags are reset whatever the outcome, even for a pid that was never stored; this
        // also releases a purchase whose SDK callback has not yet arrived.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onTransactionFinish(resultAPI, marketPid, receipt, listener)
    }

    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore transactionMultiFinish")

        // resultList and receiptList stay index-aligned with marketPidList, because each pid adds
        // exactly one result and one receipt, null on failure. For example, ["a","b"] with only
        // "a" stored gives [success, error] and [receipt, null].
        val resultList = ArrayList<ResultAPI>()
        val receiptList = ArrayList<IAPV4Receipt?>()
        for (marketPid in marketPidList) {
            LoggerImpl.d("[HiveIAP] XiaomiStore transactionMultiFinish : $marketPid")

            var resultAPI: ResultAPI
            var receipt: XiaomiStoreReceipt? = null

            val transaction = TransactionInfo.get(IAPV4Type.XIAOMI_APPSTORE.value, marketPid)
            if (transaction != null) {
                var purchaseInfo: XiaomiStorePurchaseInfo? = null
                try {
                    purchaseInfo = XiaomiStorePurchaseInfo(transaction.receipt)
                } catch (e: java.lang.Exception) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data: $e")
                }

                val iapProduct: IAPV4Product? = getProductInfo(transaction.marketPid)
                if (iapProduct == null || purchaseInfo == null) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data")
                    resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, IAPV4ResponseError, "[HiveIAP] XiaomiStore invalid response data")
                } else {
                    LoggerImpl.dL("[HiveIAP] XiaomiStore transaction consume : $transaction")
                    LoggerImpl.dR("[HiveIAP] XiaomiStore transaction consume : ")
                    resultAPI = ResultAPI()
                    receipt = XiaomiStoreReceipt(iapProduct, purchaseInfo, transaction.additionalInfo ?: "")
                }

                // As in transactionFinish, the entry is removed whether or not it produced a valid
                // receipt.
                TransactionInfo.remove(transaction)
            } else {
                LoggerImpl.w("[HiveIAP] XiaomiStore transactionFinish consume - not owned purchase item : $marketPid")
                resultAPI =
                    ResultAPI(ResultAPI.RESPONSE_FAIL, IAPV4ResponseError, "[HiveIAP] XiaomiStore transactionFinish - not owned purchase item : $marketPid")
            }

            resultList.add(resultAPI)
            receiptList.add(receipt)
        }
        // The flags are reset once after the whole list, just as a single transactionFinish resets
        // them.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onTransactionMultiFinish(resultList, marketPidList, receiptList, listener)
    }
}
