/*
 * Connects the IAPV4 layer to the Lebi store through a single object that wraps a LebiStoreHelper
 * and reports every outcome through IAPV4Impl or the caller's listener. marketConnect must run
 * first: it creates the helper, loads the product list and fetches the blacklist, and the other
 * calls read that state. A purchase checks the session, then the balance, then either buys
 * directly or opens a charge dialog that leads to the charge web view. A successful purchase is
 * stored in IAPV4Impl.TransactionInfo, where restore reads it and the transaction-finish calls
 * consume it. The isPurchasing and isRestoring flags keep a purchase and a restore from
 * overlapping.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.IAPWebViewDialog
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

/**
 * Singleton: its helper, product list and flags are shared by every caller, and marketConnect
 * replaces the helper on each call.
 */
internal object LebiStore : BaseMarketAPI() {
    /**
     * Assigned only when helper initialization succeeds with a non-null list, so reading products
     * before a successful marketConnect throws UninitializedPropertyAccessException.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>
    /**
     * Recreated on every marketConnect; balance, purchase and charge calls made before the first
     * marketConnect fail on this lateinit.
     */
    private lateinit var mHelper: LebiStoreHelper
    /**
     * Filled asynchronously by requestBlackListScheme in marketConnect, so it stays unset until
     * that callback arrives and is not refreshed when market data is missing.
     */
    internal lateinit var lebiBlackListUrl: ArrayList<String>

    //lebiStore 결제 및 복원 진행 중 확인
    internal var isPurchasing = false
    /**
     * Set by restore when a Lebi transaction exists; cleared by finishRestoreTransaction, by both
     * transaction-finish calls and by onDestroy.
     */
    internal var isRestoring = false

    init {
        LoggerImpl.d("[HiveIAP] create LebiStore")
    }

    /**
     * Clears the connection state and both in-progress flags before base cleanup, so a later
     * purchase or restore is not rejected as in progress; the product list and helper are kept.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] LebiStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        super.onDestroy(activity)
    }

    // Maps Lebi helper error codes to IAPV4 codes and replaces the message with the localized one
    private fun lebiIAPV4ErrorCodeConvert(result: ResultAPI) {
        val code = result.code

        // Only the listed helper codes are remapped; any other code, success included, returns
        // early with its code and message untouched.
        when (code) {
            ResultAPI.Code.IAPLebiInitializeNetworkError -> result.code = ResultAPI.Code.IAPV4LebiInitializeNetworkError
            ResultAPI.Code.IAPLebiInitializeJsonException -> result.code = ResultAPI.Code.IAPV4LebiInitializeJsonException
            ResultAPI.Code.IAPLebiPurchaseNetworkError -> result.code = ResultAPI.Code.IAPV4LebiPurchaseNetworkError
            ResultAPI.Code.IAPLebiPurchaseJsonException -> result.code = ResultAPI.Code.IAPV4LebiPurchaseJsonException
            ResultAPI.Code.IAPLebiVerifyOrderNetworkError -> result.code = ResultAPI.Code.IAPV4LebiVerifyOrderNetworkError
            ResultAPI.Code.IAPLebiVerifyOrderJsonException -> result.code = ResultAPI.Code.IAPV4LebiVerifyOrderJsonException
            ResultAPI.Code.IAPLebiBalanceNetworkError -> result.code = ResultAPI.Code.IAPV4LebiBalanceNetworkError
            ResultAPI.Code.IAPLebiBalanceParamJsonException -> result.code = ResultAPI.Code.IAPV4LebiBalanceParamJsonException
            ResultAPI.Code.IAPLebiPostException -> result.code = ResultAPI.Code.IAPV4LebiPostException
            ResultAPI.Code.IAPLebiInternalRequestException -> result.code = ResultAPI.Code.IAPV4LebiInternalRequestException
            ResultAPI.Code.IAPLebiRestoreNetworkError -> result.code = ResultAPI.Code.IAPV4LebiRestoreNetworkError
            else -> return
        }

        // For example, IAPLebiPurchaseNetworkError becomes IAPV4LebiPurchaseNetworkError and the
        // message is looked up by the new code's key, falling back to the code name when no
        // localized string exists.
        val message = Resource.getString(result.code.key)
        result.setMessage(message ?: result.code.name)
    }

    /**
     * The listener is always told about the single HIVE_LEBI payment type, whether connection
     * succeeds or fails.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore marketConnect")

        // Created on the calling thread but bound to the main looper, so the listener later runs
        // on the main thread.
        val handler = Handler(Looper.getMainLooper())
        // A fresh helper per connect call; everything later uses the most recent one.
        mHelper = LebiStoreHelper()

        // marketConnect Type Set
        val iapv4PaymentTypes = arrayListOf(IAPV4Type.HIVE_LEBI)

        // Without market data the call fails synchronously, before any helper request, so neither
        // the product list nor the blacklist is requested.
        if (!isMarketValueInitialized()) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.Companion.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] LebiStore market data is nothing."),
                iapv4PaymentTypes
            )
            return
        }

        market.marketPidList.forEach {
            LoggerImpl.i("[HiveIAP] LebiStore pid : $it")
        }

        // Initialization is asynchronous; lebiStoreProducts and isInitialized are only updated
        // inside this callback.
        mHelper.initialize { result, itemList ->
            LoggerImpl.dL("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $itemList")
            LoggerImpl.dR("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: ")

            // Converted first, so both the success check and the listener see IAPV4 codes and
            // localized messages.
            lebiIAPV4ErrorCodeConvert(result)

            // A success result with a null item list still counts as failure, which leaves
            // lebiStoreProducts unassigned.
            if (result.isSuccess && itemList != null) {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")
                lebiStoreProducts = itemList.lebiStoreProductList
                isInitialized = true
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                isInitialized = false
            }

            // Posted to the main looper so the listener runs on the main thread whichever thread
            // the helper calls back on.
            handler.post {
                listener.onIAPV4MarketInfo(result, iapv4PaymentTypes)
            }
        }

        // Runs independently of initialize; its result only fills lebiBlackListUrl and never
        // affects the listener result.
        mHelper.requestBlackListScheme { list ->
            lebiBlackListUrl = list
        }
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore shopInfo")
        // Passes the list cached by marketConnect, so this depends on initialization having
        // succeeded.
        internalProductInfo("LebiStore", lebiStoreProducts, listener)
    }

    override fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore balance")

        val handler = Handler(Looper.getMainLooper())
        // The balance is reported as balance.total only on success with a non-null balance;
        // otherwise the listener receives 0 together with the converted error result.
        mHelper.balance { result, balance ->
            lebiIAPV4ErrorCodeConvert(result)

            handler.post {
                listener.onIAPV4Balance(result, if (result.isSuccess && balance != null) balance.total else 0)
            }
        }
    }

    /**
     * Common end of every helper purchase attempt, whether it succeeded or failed.
     */
    private fun finishPurchaseTransaction(result: ResultAPI, marketPid: String, additionalInfo: String?, purchaseInfo: LebiStorePurchaseInfo?, purchaseListener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")

        val product = getProductInfo(marketPid)
        // A receipt is built only when all three hold; for example, a successful result for a pid
        // missing from the product list still reaches the listener, but with a null receipt.
        val receiptInfo = if (result.isSuccess && product != null && purchaseInfo != null) {
            LebiStoreReceipt(product, additionalInfo, purchaseInfo)
        } else {
            null
        }

        // Cleared before the listener call, so a purchase started from inside the listener is not
        // rejected as already purchasing.
        isPurchasing = false
        IAPV4Impl.onPurchaseFinish(result, receiptInfo, purchaseListener)
    }

    /**
     * Synchronized on the object, so the flag checks and setting isPurchasing do not interleave
     * between threads; the helper work that follows finishes outside the lock.
     */
    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore purchase")

        val handler = Handler(Looper.getMainLooper())

        // A purchase already in flight or a restore in progress rejects the new request
        // immediately with IN_PROGRESS, and neither flag is changed.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.Companion.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] LebiStore purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Restoring!")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.Companion.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] LebiStore purchase error: now Restoring!"
                ), null, listener
            )
            return
        }

        // session error check
        val account = HiveLifecycle.account
        // A missing or blank uid or session key shows an error dialog instead of purchasing;
        // isPurchasing is not yet set on this path, so nothing needs resetting.
        if (account.uid.isNullOrBlank() || account.uidSession.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")

            // The UI activity keeps the orientation of the most recent activity: sensor portrait
            // if that one is portrait, otherwise sensor landscape.
            HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                Intent().apply {
                    putExtra(
                        "hive_ui_activity_orientation",
                        if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }
                    )
                },
                object : OnActivityLifecycle() {
                    lateinit var dialog: LebiStorePurchaseErrorDialog

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        // Closing the dialog reports IAPV4NeedSignIn with an empty message and
                        // then finishes the hosting activity.
                        dialog = LebiStorePurchaseErrorDialog(activity) {
                            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.Companion.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), null, listener)
                            activity.finish()
                        }

                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        // When the activity is destroyed without isCalledFinish being set, the
                        // dialog is dismissed here so it does not outlive its activity.
                        if (!isCalledFinish) {
                            dialog.dismiss()
                        }

                        super.onDestroy(activity)
                    }
                }
            )
            return
        }

        // Set before the asynchronous balance check, so a second purchase arriving in the meantime
        // is rejected.
        isPurchasing = true

        // The balance result code is not inspected: a failed lookup arrives as balance 0, so any
        // product with a positive price goes to the charge dialog.
        getBalanceInfo(object : IAPV4BalanceInfoListener {
            override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                val product = getProductInfo(marketPid)
                // Defaults to 0.0 only for logging; an unknown product takes the error branch
                // below anyway.
                val productPrice = product?.price ?: 0.0

                LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")

                // A blank pid or a pid absent from the cached product list ends in INVALID_PARAM
                // without contacting the helper.
                if (marketPid.isNotBlank() && product != null) {
                    LoggerImpl.iL("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : $balance")
                    LoggerImpl.iR("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : ")

                    // 결제 시도시 잔액 검증
                    if (productPrice <= balance) {
                        // Compares the product price (a Double) with the integer balance, so a
                        // price of 3.0 with balance 5 buys immediately, while balance 2 opens the
                        // charge dialog.
                        mHelper.purchase(marketPid, marketPid, additionalInfo) { purchaseResult, pid, marketPid, additionalInfo, purchaseInfo ->
                            lebiIAPV4ErrorCodeConvert(purchaseResult)

                            // The callback's own marketPid and additionalInfo parameters, as
                            // reported by the helper, shadow the outer ones for the rest of this
                            // block.
                            handler.post {
                                if (purchaseResult.isSuccess && purchaseInfo != null) {
                                    // A successful purchase is recorded as a pending HIVE_LEBI
                                    // transaction keyed by market pid, carrying the server id, the
                                    // purchase vid and the raw JSON as receipt; restore and
                                    // transactionFinish read it back later.
                                    val transaction = IAPV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, marketPid)
                                    transaction.serverId = Configuration.serverId
                                    transaction.additionalInfo = additionalInfo
                                    transaction.purchaseVid = purchaseInfo.vid.toString()
                                    transaction.receipt = purchaseInfo.originalJson
                                    IAPV4Impl.TransactionInfo.add(transaction)
                                }

                                // Runs for failures too, so isPurchasing is always cleared once
                                // the helper answers.
                                finishPurchaseTransaction(purchaseResult, marketPid, additionalInfo, purchaseInfo, listener)
                            }
                        }
                    } else {
                        // Insufficient balance: a charge dialog opens in a new UI activity with
                        // the same orientation rule as the session error dialog.
                        HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                            Intent().apply {
                                putExtra(
                                    "hive_ui_activity_orientation",
                                    if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                    } else {
                                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    }
                                )

                            },
                            object : OnActivityLifecycle() {
                                lateinit var dialog: LebiStoreChargeDialog

                                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                    super.onCreate(activity, savedInstanceState)

                                    // The dialog receives the balance that was just read, so it
                                    // can show the current amount.
                                    dialog = LebiStoreChargeDialog(activity, balance,
                                        object : LebiStoreChargeDialog.LebiChargeListener {
                                            override fun onCancel() {
                                                LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")
                                                IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.Companion.CANCELED, ResultAPI.Code.IAPV4LebiCancel, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener)
                                                // Cleared after the cancel result is delivered,
                                                // which ends this purchase attempt.
                                                isPurchasing = false
                                                activity.finish()
                                            }

                                            override fun onCharge() {
                                                // The charge flow's balance result is not compared
                                                // with the price; once it reports back, the purchase
                                                // request goes straight to the helper.
                                                showCharge(object : IAPV4BalanceInfoListener {
                                                    override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                                                        // Same completion path as the direct purchase above:
                                                        // record the transaction on success, then finish
                                                        // through finishPurchaseTransaction.
                                                        mHelper.purchase(marketPid, marketPid, additionalInfo) { purchaseResult, pid, marketPid, additionalInfo, purchaseInfo ->
                                                            lebiIAPV4ErrorCodeConvert(purchaseResult)

                                                            handler.post {
                                                                if (purchaseResult.isSuccess && purchaseInfo != null) {
                                                                    val transaction = IAPV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, marketPid)
                                                                    transaction.serverId = Configuration.serverId
                                                                    transaction.additionalInfo = additionalInfo
                                                                    transaction.purchaseVid = purchaseInfo.vid.toString()
                                                                    transaction.receipt = purchaseInfo.originalJson
                                                                    IAPV4Impl.TransactionInfo.add(transaction)
                                                                }

                                                                finishPurchaseTransaction(purchaseResult, marketPid, additionalInfo, purchaseInfo, listener)
                                                            }
                                                        }
                                                    }
                                                })

                                                // The charge dialog's activity is finished right
                                                // after showCharge launches its own UI activity, so
                                                // only the charge UI remains on screen.
                                                activity.finish()
                                            }
                                        }
                                    )

                                    dialog.show()
                                }

                                override fun onDestroy(activity: Activity) {
                                    if (!isCalledFinish) {
                                        dialog.dismiss()
                                    }

                                    super.onDestroy(activity)
                                }
                            }
                        )
                    }
                } else {
                    // This branch ends the attempt, so isPurchasing is reset to allow a retry with
                    // a valid pid.
                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                    IAPV4Impl.onPurchaseFinish(
                        ResultAPI(
                            ResultAPI.Companion.INVALID_PARAM,
                            ResultAPI.Code.IAPV4EmptyParamMarketPID,
                            "[HiveIAP] LebiStore purchase error: need product info for market pid"
                        ), null, listener
                    )
                    isPurchasing = false
                }
            }
        })
    }

    /**
     * Turns every stored HIVE_LEBI transaction into a receipt; transactions are only read here and
     * stay stored until a transaction-finish call removes them.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")

        val receiptList = ArrayList<IAPV4Receipt>()

        // Transactions from other markets are skipped by the marketId check.
        IAPV4Impl.TransactionInfo.get().forEach { transaction ->
            if (transaction.marketId == IAPV4Type.HIVE_LEBI.value) {
                // A receipt that cannot be parsed does not abort the restore; that transaction is
                // logged and left out of the list.
                val purchaseInfo = try {
                    LebiStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
                    null
                }

                val product = getProductInfo(transaction.marketPid)
                if (product != null && purchaseInfo != null) {
                    // A missing additionalInfo becomes an empty string in the receipt.
                    receiptList.add(LebiStoreReceipt(product, transaction.additionalInfo ?: "", purchaseInfo))
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
                }
            }
        }

        // If stored transactions exist but none parses or matches a known product, the restore
        // reports RESTORE_NOT_OWNED, not an error.
        if (receiptList.isEmpty()) {
            LoggerImpl.i("[HiveIAP] LebiStore restore not owned.")

            // Cleared in both branches before the listener runs, so a new purchase or restore can
            // start from the callback.
            isRestoring = false

            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.Companion.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore not owned"),
                null,
                restoreListener
            )
            return
        } else {
            isRestoring = false
            LoggerImpl.i("[HiveIAP] LebiStore restore success: ${receiptList.size}")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.Companion.SUCCESS,
                    ResultAPI.Code.Success,
                    "[HiveIAP] LebiStore restore success: ${receiptList.size}"
                ),
                receiptList,
                restoreListener
            )
        }
    }

    /**
     * The market selection UI is never offered: the listener always gets NOT_SUPPORTED with a null
     * type list.
     */
    override fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showPayment")
        LoggerImpl.w("[HiveIAP] LebiStore showPayment not supported mIWXAPI")

        listener.onIAPV4MarketInfo(
            ResultAPI(
                ResultAPI.Companion.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4MarketNotSupportedAPI,
                "[HiveIAP] LebiStore showPayment not supported mIWXAPI"
            ), null
        )
    }

    /**
     * Opens the charge web view after a session check; the listener is answered with a fresh
     * balance when the web view reports back, or with 0 when sign-in is required.
     */
    override fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showCharge")

        val account = HiveLifecycle.account
        // Same session rule as purchase: a blank uid or session key shows the error dialog and
        // never builds the charge request.
        if (account.uid.isNullOrBlank() || account.uidSession.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")

            HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                Intent().apply {
                    putExtra(
                        "hive_ui_activity_orientation",
                        if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }
                    )
                },
                object : OnActivityLifecycle() {
                    lateinit var dialog: LebiStorePurchaseErrorDialog

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        dialog = LebiStorePurchaseErrorDialog(activity) {
                            // Reports IAPV4NeedSignIn with balance 0, then finishes the hosting
                            // activity.
                            listener.onIAPV4Balance(ResultAPI(ResultAPI.Companion.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), 0)
                            activity.finish()
                        }

                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        if (!isCalledFinish) {
                            dialog.dismiss()
                        }

                        super.onDestroy(activity)
                    }
                }
            )
        } else {
            // Form fields for the charge page; every null account value is sent as an empty
            // string.
            val params: MutableMap<String, String> = HashMap()

            params["uid"] = account.uid ?: ""
            params["sessionKey_hive"] = account.uidSession ?: ""
            params["vid"] = account.vid ?: ""
            params["vid_type"] = account.vidType ?: ""
            params["sessionKey_lc"] = account.accessToken ?: ""
            params["appid"] = Configuration.appId
            params["did"] = account.did ?: ""
            params["wid"] = LebiOnWXPay.wechatAppId ?: ""

            // WeChat is flagged Y only when an app id and a payment key are both set and the
            // WeChat app is installed on the device; any one missing gives N.
            if (params["wid"].isNullOrBlank() || LebiOnWXPay.wechatPaymentKey.isNullOrBlank() || !LebiOnWXPay.isWechatAppInstalled(HiveActivity.getRecentActivity())) {
                params["isWcht"] = "N"
            } else {
                params["isWcht"] = "Y"
            }

            params["accType"] = "i"
            params["sessionkey"] = account.uidSession ?: ""
            params["enable_cookie"] = "no"

            // Joins the pairs as key=value separated by '&'; for example, uid=a and appid=b give
            // "uid=a&appid=b&", and the trailing '&' is then removed. HashMap iteration order
            // decides the field order.
            val postData = StringBuilder()

            for ((key, value) in params) {
                postData.append(key).append('=').append(value)
                postData.append('&')
            }
            // Guards deleteAt against an empty builder.
            if (postData.isNotEmpty()) {
                postData.deleteAt(postData.length - 1)
            }

            val body = postData.toString()

            HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                Intent().apply {
                    putExtra(
                        "hive_ui_clear_background",
                        true
                    )

                },
                object : OnActivityLifecycle() {
                    lateinit var dialog: IAPWebViewDialog

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        // The form body is posted to the charge URL supplied by the current
                        // helper.
                        dialog = IAPWebViewDialog(activity, IAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE, mHelper.getChargeUrl(),
                            body) {
                            // Runs when the web view dialog calls back; the balance is re-read so
                            // the caller gets the amount after charging.
                            getBalanceInfo(listener)
                        }

                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        if (!isCalledFinish) {
                            dialog.dismiss()
                        }

                        super.onDestroy(activity)
                    }
                }
            )
        }
    }

    /**
     * A restore is marked active only when at least one HIVE_LEBI transaction is stored.
     */
    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore restore")

        // Like purchase, an active purchase or restore rejects the call with IN_PROGRESS and
        // leaves both flags unchanged.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.Companion.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] LebiStore restore error: now Purchasing!"
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.Companion.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] LebiStore restore error: now Restoring!"
                ), null, listener
            )
            return
        }

        // isRestoring doubles as the found flag: any stored Lebi transaction sets it, and
        // finishRestoreTransaction clears it again.
        IAPV4Impl.TransactionInfo.get().forEach { transaction ->
            if (transaction.marketId == IAPV4Type.HIVE_LEBI.value) {
                isRestoring = true
            }
        }

        // With no stored Lebi transaction the result is RESTORE_NOT_OWNED and isRestoring stays
        // false.
        if (isRestoring) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.Companion.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener
            )
        }
    }

    /**
     * Consumes one stored Lebi transaction and returns its receipt; the listener always gets a
     * result, with a null receipt on failure.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] LebiStore transactionFinish : $marketPid")
        var purchaseReceipt: LebiStoreReceipt? = null
        // Looked up by market id and pid together, so a pid stored under another market is not
        // found.
        val transaction = IAPV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, marketPid)

        val result: ResultAPI = if (transaction != null) {
            val purchaseInfo = try {
                LebiStorePurchaseInfo(transaction.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
                null
            }

            val product = getProductInfo(transaction.marketPid)
            // An unparsable receipt or a pid no longer in the product list yields
            // IAPV4LebiFinishFail.
            val transactionResult = if (product == null || purchaseInfo == null) {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")
                ResultAPI(ResultAPI.Companion.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
            } else {
                LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $transaction")
                LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ${transaction.marketPid}")
                purchaseReceipt = LebiStoreReceipt(product, transaction.additionalInfo ?: "", purchaseInfo)
                ResultAPI()
            }

            // The transaction is removed even when its data was invalid, so a second finish for
            // the same pid reports not owned.
            IAPV4Impl.TransactionInfo.remove(transaction)
            transactionResult
        } else {
            LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $marketPid")
            ResultAPI(ResultAPI.Companion.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $marketPid")
        }

        // Both flags are cleared whatever the outcome, which also ends any purchase or restore
        // still marked as running.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onTransactionFinish(result, marketPid, purchaseReceipt, listener)
    }

    /**
     * Applies the single-finish logic to each pid in turn and reports all outcomes together.
     */
    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.d("[HiveIAP] LebiStore transactionMultiFinish")
        var resultList = ArrayList<ResultAPI>()
        var receiptList = ArrayList<IAPV4Receipt?>()

        // Each pid is handled independently; one failure does not stop the others.
        marketPidList.forEach { marketPid ->
            LoggerImpl.d("[HiveIAP] LebiStore transactionMultiFinish : $marketPid")
            var purchaseReceipt: LebiStoreReceipt? = null
            val transaction = IAPV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, marketPid)

            val result: ResultAPI = if (transaction != null) {
                val purchaseInfo = try {
                    LebiStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
                    null
                }

                val product = getProductInfo(transaction.marketPid)
                val transactionResult = if (product == null || purchaseInfo == null) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")
                    ResultAPI(ResultAPI.Companion.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
                } else {
                    LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $transaction")
                    LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ")
                    purchaseReceipt = LebiStoreReceipt(product, transaction.additionalInfo ?: "", purchaseInfo)
                    ResultAPI()
                }

                IAPV4Impl.TransactionInfo.remove(transaction)
                transactionResult
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $marketPid")
                ResultAPI(ResultAPI.Companion.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $marketPid")
            }

            // Results and receipts are appended in pid order, so index i of both lists belongs to
            // marketPidList[i], with a null receipt where that pid failed.
            resultList.add(result)
            receiptList.add(purchaseReceipt)
        }

        // Flags are cleared once after the whole list, even when it is empty.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onTransactionMultiFinish(resultList, marketPidList, receiptList, listener)
    }
}
