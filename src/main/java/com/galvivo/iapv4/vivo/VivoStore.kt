/*
 * Connects the IAP layer to the Vivo union SDK: it checks that the SDK is available and pids are
 * configured, places orders, turns payment results into stored transactions and receipts, restores
 * them and finishes them. A purchase first gets a signature for its order fields from IAPV4Network
 * and then opens VivoUnionSDK.payV2. onPayResult then adds a transaction to
 * IAPV4Impl.TransactionInfo, which restore and transactionFinish later read and remove. Before
 * payment, the product JSON is saved in a property file under a random cpOrderNumber, so orders
 * the SDK reports as missed can be matched back to a product in handleMissOrderList. The
 * isPurchasing and isRestoring flags are shared by every entry point and block overlapping flows
 * until onPayResult, finishRestoreTransaction or transactionFinish clears them, and marketConnect
 * must run first because it creates vivoStoreHelper and registers the miss-order handler.
 */
package com.galvivo.iapv4.vivo

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.PropertyManager
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.IAPV4Network
import com.galvivo.iapv4.MarketProduct
import com.galvivo.standalone.HiveLifecycle
import com.vivo.unionsdk.open.MissOrderEventHandler
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import kotlin.math.roundToInt

/**
 * A singleton, so the flags, the helper and the handler below are shared by every caller in the
 * process.
 */
internal object VivoStore : BaseMarketAPI() {
    /**
     * Forwards each miss-order callback from the SDK to handleMissOrderList; marketConnect
     * registers it with the SDK.
     */
    private var missOrderEventHandler: MissOrderEventHandler = MissOrderEventHandler { handleMissOrderList(it) }
    /**
     * Created only in marketConnect. Reading it before then throws
     * UninitializedPropertyAccessException, so the signature callback in internalPurchase,
     * transactionFinish and handleMissOrderList all depend on marketConnect having run.
     */
    internal lateinit var vivoStoreHelper: VivoStoreHelper
    /**
     * Set in the delayed check in restore when any Vivo transaction is stored; cleared by
     * finishRestoreTransaction and transactionFinish.
     */
    private var isRestoring: Boolean = false
    /**
     * Set by internalPurchase once the product is found. It is cleared on every failure path
     * there, at the end of onPayResult and in transactionFinish.
     */
    internal var isPurchasing: Boolean = false

    /**
     * Property file that maps each cpOrderNumber to the product JSON saved just before payV2.
     */
    private const val VIVO_PURCHASE_CONFIG = "vivopurchaseconfig.dat"

    /**
     * Keyed by cpOrderNumber, which internalPurchase makes unique per order with a random UUID, so
     * a second pending order does not overwrite the first.
     */
    internal fun saveVivoPurchaseConfig(cpOrderNumber: String, data: String) {
        val property = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
        property.set(cpOrderNumber, data)
        property.write()
    }

    /**
     * Called once an order's outcome is handled: at the end of onPayResult, in transactionFinish
     * and in handleMissOrderList.
     */
    internal fun removeVivoPurchaseConfig(cpOrderNumber: String) {
        val property = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
        property.remove(cpOrderNumber)
        property.write()
    }

    /**
     * Passes an empty base product list to internalProductInfo, then asks the SDK for missed
     * orders under the configured open id; those results arrive through missOrderEventHandler.
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] VivoStore getProductInfo")
        internalProductInfo(subLogTag = "VivoStore", baseStoreProducts = arrayListOf<MarketProduct>(), listener = listener)
        val openid = Configuration.getChinaMarketVivoOpenId()
        VivoUnionSDK.queryMissOrderResult(openid)
    }

    /**
     * Creates the helper, then succeeds only if the SDK is available and at least one pid is
     * configured; isInitialized follows the outcome, and both failure paths still report
     * VIVO_APPSTORE in the type list.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] VivoStore marketConnect")
        vivoStoreHelper = VivoStoreHelper()

        // Registered before the checks below, so the handler is in place even when this method
        // goes on to report failure.
        VivoUnionSDK.registerMissOrderEventHandler(HiveCoreInitProvider.initContext, missOrderEventHandler)
        val marketIdArray = arrayListOf(IAPV4.IAPV4Type.VIVO_APPSTORE)
        if (!vivoStoreHelper.checkVivoSDKAvailable()) {
            LoggerImpl.e("[HiveIAP] VivoStore checkVivoSDKAvailable is false.")
            isInitialized = false
            val result = ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "(VivoStore initialize not supported market)"
            )
            listener.onIAPV4MarketInfo(result, iapV4TypeList = marketIdArray)
            return
        }

        // Fails only when both the product and the subscription pid lists are empty; one non-empty
        // list is enough.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] VivoStore pids is nothing.")
            isInitialized = false
            val result = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPV4FailMarketConnect,
                "(VivoStore pids is nothing)"
            )
            listener.onIAPV4MarketInfo(result, iapV4TypeList = marketIdArray)
            return
        }

        market.marketPidList.forEach {
            LoggerImpl.i(null, "[HiveIAP] VivoStore pid : $it")
        }

        isInitialized = true
        listener.onIAPV4MarketInfo(ResultAPI(), iapV4TypeList = marketIdArray)
    }

    /**
     * Queries missed orders on every resume once connected, but not while isPurchasing is set,
     * which runs from the start of internalPurchase until onPayResult or transactionFinish clears
     * it.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (isInitialized && !isPurchasing) {
            val openid = Configuration.getChinaMarketVivoOpenId()
            VivoUnionSDK.queryMissOrderResult(openid)
        }
    }

    /**
     * isPurchasing is checked before isRestoring, so when both are set the caller gets
     * IAPV4InProgressPurchasing; neither rejection changes a flag.
     */
    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        when {
            isPurchasing -> {
                LoggerImpl.e("[HiveIAP] VivoStore purchase error: now Purchasing!")

                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "(VivoStore purchase error: now Purchasing!)"
                )
                IAPV4Impl.onPurchaseFinish(result, null, listener)
                return
            }
            isRestoring -> {
                LoggerImpl.e("[HiveIAP] VivoStore purchase error: now Restoring!")

                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "(VivoStore purchase error: now Restoring!)"
                )
                IAPV4Impl.onPurchaseFinish(result, null, listener)
                return
            }
            else -> {
                LoggerImpl.d("[HiveIAP] VivoStore purchase")
                internalPurchase(marketPid, additionalInfo, listener)
            }
        }
    }

    /**
     * Validates the pid, builds and signs the order fields, saves the product under the new
     * cpOrderNumber, then opens the Vivo pay sheet. Every failure before payV2 is reported through
     * onPurchaseFinish and clears isPurchasing.
     */
    private fun internalPurchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        val product = getProductInfo(marketPid)
        LoggerImpl.i("[HiveIAP] VivoStore purchase marketPid: $marketPid")
        // A blank pid, or one with no loaded product info, fails before isPurchasing is set, so no
        // flag needs resetting.
        if (marketPid.isBlank() || product == null) {
            LoggerImpl.w("[HiveIAP] VivoStore purchase error: need product info for market pid: $marketPid")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPV4EmptyParamMarketPID,
                "(VivoStore purchase error: need product info for market pid)"
            )
            IAPV4Impl.onPurchaseFinish(result, null, listener)
            return
        }
        isPurchasing = true

        val vivoAppId = Configuration.getChinaMarketVivoAppId()
        // A random value per order. It keys the saved config and comes back as
        // orderResultInfo.cpOrderNumber, which is how missed orders are matched.
        val cpOrderNumber = UUID.randomUUID().toString()
        // Price is sent in hundredths, rounded to the nearest unit, e.g. 6.0 becomes "600" and
        // 0.99 becomes "99"; 0.29 * 100 gives 28.999..., which rounds to "29".
        val orderAmount = (product.price * 100).roundToInt().toString()

        val callbackUrl: UrlManager.ChinaMarketCallbackUrl = UrlManager.ChinaMarketCallbackUrl
        // The same notify address goes into the signed fields and into the pay info built by
        // createPayInfo.
        val notifyUrl = callbackUrl.vivo

        val productName = product.title
        val productDesc = product.description

        val requestSignatureParam = JSONObject()
        var responseResult: ResultAPI?

        try {
            // createPayInfo below receives these same values plus the returned signature, so these
            // fields and that call have to stay in step.
            requestSignatureParam.put("appid", Configuration.appId)
            requestSignatureParam.put("vivo_app_id", vivoAppId)
            requestSignatureParam.put("cp_order_number", cpOrderNumber)
            requestSignatureParam.put("order_amount", orderAmount)
            requestSignatureParam.put("product_name", productName)
            requestSignatureParam.put("product_desc", productDesc)
            requestSignatureParam.put("notify_url", notifyUrl)
            requestSignatureParam.put("ext_info", marketPid)
        } catch (e: JSONException) {
            e.printStackTrace()
            responseResult = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4FailPayment,
                "(VivoStore purchase error: fail create signature data)"
            )
            IAPV4Impl.onPurchaseFinish(responseResult, null, listener)
            isPurchasing = false
            return
        }

        // The callback receives the signature string; a null or empty value aborts the purchase,
        // reports IAPV4FailPayment and clears isPurchasing.
        IAPV4Network.signature(
            IAPV4Network.REQUEST_NETWORK_API.REQUEST_SIGNATURE,
            requestSignatureParam
        ) { sign ->
            if (sign.isNullOrEmpty()) {
                responseResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailPayment,
                    "(VivoStore purchase error: fail create payInfo)"
                )

                IAPV4Impl.onPurchaseFinish(responseResult, null, listener)
                isPurchasing = false
                return@signature
            }

            val vivoPayInfo = vivoStoreHelper.createPayInfo(
                vivoAppId, cpOrderNumber, productName, productDesc, orderAmount, notifyUrl,
                marketPid, sign
            )

            LoggerImpl.i("[HiveIAP] VivoStore purchase signature $sign")
            LoggerImpl.i("[HiveIAP] VivoStore purchase payInfo $vivoPayInfo")
            // Saved before payV2 so that, if the pay result is lost, handleMissOrderList can read
            // the price and marketPid back from this JSON by cpOrderNumber.
            val configStr = product.toJSON().toString()
            saveVivoPurchaseConfig(cpOrderNumber, configStr)
            // Opens the pay sheet on the most recent activity; the result goes to onPayResult
            // together with the values captured here.
            VivoUnionSDK.payV2(
                HiveActivity.getRecentActivity(), vivoPayInfo
            ) { resultCode, orderResultInfo ->
                onPayResult(marketPid, orderAmount, product, additionalInfo, listener, cpOrderNumber, resultCode, orderResultInfo)
            }
        }
        LoggerImpl.i("[HiveIAP] VivoStore purchase productName: ${product.title}")
        LoggerImpl.i("[HiveIAP] VivoStore purchase productDesc: ${product.description}")
        LoggerImpl.i("[HiveIAP] VivoStore purchase callbackUrl: ${callbackUrl.vivo}")
    }

    /**
     * Turns the SDK result code into a purchase outcome. On success it records a transaction and
     * returns a receipt; otherwise it reports failure or cancel. In every case it then drops the
     * saved config for the order and clears isPurchasing.
     */
    fun onPayResult(
        marketPid: String,
        orderAmount: String,
        product: IAPV4.IAPV4Product,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener,
        cpOrderNumber: String,
        resultCode: Int,
        orderResultInfo: OrderResultInfo
    ) {
        // Code 0 succeeds and -1 cancels; -100 and any other unlisted code fail with
        // IAPV4FailPayment.
        val result: ResultAPI?
        when (resultCode) {
            0 -> { // VivoConstants.PAY_SUCCESS
                LoggerImpl.i("[HiveIAP] VivoStore purchase onSuccess")

                // uid and vid are added only when non-blank. A JSONException leaves whatever keys
                // were put so far, and the receipt is still built from them.
                var dataJS = JSONObject()
                try {
                    dataJS.put(HiveKeys.KEY_transNo, orderResultInfo.transNo)
                    val uid = HiveLifecycle.account.uid
                    if (!uid.isNullOrBlank()) {
                        dataJS.put(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
                    }
                    val vid = HiveLifecycle.account.vid

                    if (!vid.isNullOrBlank()) {
                        dataJS.put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
                    }
                    dataJS.put(HiveKeys.KEY_productId, marketPid)
                    dataJS.put(HiveKeys.KEY_cpOrderNumber, orderResultInfo.cpOrderNumber)
                    dataJS.put(HiveKeys.KEY_productPrice, orderAmount)
                    // false marks a normal purchase, while handleMissOrderList writes true;
                    // transactionFinish later passes this flag to reportOrderComplete.
                    dataJS.put(HiveKeys.KEY_is_reorder, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val vivoStorePurchaseInfo = VivoStorePurchaseInfo(dataJS.toString())
                val transaction = IAPV4Impl.TransactionInfo.Transaction(
                    IAPV4.IAPV4Type.VIVO_APPSTORE.value,
                    marketPid
                ).apply {
                    this.serverId = Configuration.serverId
                    this.additionalInfo = additionalInfo
                    this.purchaseVid = vivoStorePurchaseInfo.vid
                    this.receipt = vivoStorePurchaseInfo.originalJson
                }
                // Stored so transactionFinish and restore can find it by market id and pid; it
                // stays until transactionFinish removes it.
                IAPV4Impl.TransactionInfo.add(transaction)

                val purchasedItem = VivoStoreReceipt(
                    product = product,
                    vivoStorePurchaseInfo = vivoStorePurchaseInfo,
                    additionalInfo = additionalInfo
                )
                result = ResultAPI()
                IAPV4Impl.onPurchaseFinish(result, purchasedItem, listener)

                LoggerImpl.i("[HiveIAP] VivoStore purchase onSuccess transNo ${orderResultInfo.transNo}")
                LoggerImpl.i("[HiveIAP] VivoStore purchase onSuccess orderResultInfo $orderResultInfo")
            }
            -100 -> { // VivoConstants.PAY_FAILED
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailPayment,
                    "(VivoStore resultCode:$resultCode)"
                )

                IAPV4Impl.onPurchaseFinish(result, null, listener)
            }
            -1 -> { //VivoConstants.PAY_CANCEL
                result = ResultAPI(
                    ResultAPI.CANCELED,
                    ResultAPI.Code.IAPV4CancelPayment,
                    "(VivoStore resultCode:$resultCode)"
                )
                IAPV4Impl.onPurchaseFinish(result, null, listener)
            }
            else -> {
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailPayment,
                    "(VivoStore resultCode:$resultCode)"
                )
                IAPV4Impl.onPurchaseFinish(result, null, listener)
            }
        }
        // Runs after every branch, including success, so the file entry for this order is gone
        // once onPayResult returns.
        removeVivoPurchaseConfig(cpOrderNumber)
        isPurchasing = false
    }

    /**
     * Refuses while a purchase or another restore is running. Otherwise it asks the SDK for missed
     * orders and checks the stored transactions 2000 ms later on the main looper.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] VivoStore restore")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] VivoStore restore error: now Purchasing!")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressPurchasing,
                "(VivoStore restore error: now Purchasing!)"
            )
            IAPV4Impl.onRestoreFinish(result, null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] VivoStore restore error: now Restoring!")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.IAPV4InProgressRestoring,
                "(VivoStore restore error: now Restoring!)"
            )
            IAPV4Impl.onRestoreFinish(result, null, listener)
            return
        }
        val openid = Configuration.getChinaMarketVivoOpenId()

        VivoUnionSDK.queryMissOrderResult(openid)
        // Missed orders that handleMissOrderList adds before this delayed check runs are included.
        // Any stored Vivo transaction sets isRestoring, whether it came from onPayResult or from a
        // missed order.
        Handler(Looper.getMainLooper()).postDelayed({
            for (transaction in IAPV4Impl.TransactionInfo.get()) {
                if (transaction.marketId == IAPV4.IAPV4Type.VIVO_APPSTORE.value) {
                    isRestoring = true
                }
            }
            // At this point isRestoring is true only if a Vivo transaction exists;
            // finishRestoreTransaction clears it again.
            if (isRestoring) {
                finishRestoreTransaction(listener)
            } else {
                LoggerImpl.i("[HiveIAP] VivoStore restore transaction is nothing")
                val result = ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore,
                    "(VivoStore RESTORE_NOT_OWNED)"
                )
                IAPV4Impl.onRestoreFinish(result, null, listener)
            }
        }, 2000)
    }

    /**
     * Builds a receipt for each stored Vivo transaction whose receipt parses and whose pid has
     * product info; other transactions are logged and skipped. Transactions stay in
     * TransactionInfo, so a later transactionFinish can still consume them.
     */
    private fun finishRestoreTransaction(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] VivoStore finish restore transaction")
        val restoreDataList = ArrayList<IAPV4.IAPV4Receipt>()
        val result: ResultAPI?

        val transactions = IAPV4Impl.TransactionInfo.get()
        transactions.forEach { transaction ->
            if (transaction.marketId == IAPV4.IAPV4Type.VIVO_APPSTORE.value) {
                var responseData: VivoStorePurchaseInfo? = null
                try {
                    responseData  = VivoStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] VivoStore invalid response data: $e")
                }

                val product = getProductInfo(transaction.marketPid)
                if (product == null || responseData == null) {
                    LoggerImpl.w("[HiveIAP] VivoStore invalid response data")
                } else {
                    val itemInfo = VivoStoreReceipt(
                        product = product,
                        vivoStorePurchaseInfo = responseData,
                        additionalInfo = transaction.additionalInfo ?: ""
                    )
                    restoreDataList.add(itemInfo)
                }
            }
        }

        when {
            // The list is empty when every Vivo transaction failed to parse or lacked product
            // info, and that case is reported the same as having nothing to restore.
            restoreDataList.isEmpty() -> {
                LoggerImpl.i("[HiveIAP] VivoStore restore not owned.")
                isRestoring = false
                result = ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore,
                    "(VivoStore restore not owned)"
                )
                IAPV4Impl.onRestoreFinish(result, null, listener)
            }
            else -> {
                isRestoring = false
                LoggerImpl.i("[HiveIAP] VivoStore restore success: ${restoreDataList.size}")
                result = ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    "[HiveIAP] VivoStore restore success: ${restoreDataList.size}"
                )
                IAPV4Impl.onRestoreFinish(result, restoreDataList, listener)
            }
        }
    }


    /**
     * Consumes the stored transaction for this pid: it reports the order complete to Vivo, drops
     * the saved config, removes the transaction and clears both flags, then reports either a
     * receipt or an error.
     */
    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] VivoStore transactionFinish : $marketPid")
        val result: ResultAPI?
        val purchasedItem: VivoStoreReceipt?
        val transaction =
            IAPV4Impl.TransactionInfo.get(IAPV4.IAPV4Type.VIVO_APPSTORE.value, marketPid)

        // With no stored transaction, nothing is reported to Vivo and the result is
        // IAPV4ResponseError.
        if (transaction != null) {
            var purchaseInfo: VivoStorePurchaseInfo? = null
            try {
                purchaseInfo = VivoStorePurchaseInfo(transaction.receipt)

                // isReOrder comes from the receipt: false for orders recorded by onPayResult and
                // true for those rebuilt in handleMissOrderList.
                vivoStoreHelper.reportOrderComplete(purchaseInfo.transNo, purchaseInfo.isReOrder)

                removeVivoPurchaseConfig(purchaseInfo.cpOrderNumber)
            } catch (e: Exception) {
                // Any exception in the block above leaves purchaseInfo null, so the result becomes
                // an error; an exception after reportOrderComplete still leaves the order marked
                // complete with Vivo.
                LoggerImpl.w("[HiveIAP] VivoStore invalid transaction data: $e")
                purchaseInfo = null
            }

            val product = getProductInfo(transaction.marketPid)
            if (product == null || purchaseInfo == null) {
                LoggerImpl.w("[HiveIAP] VivoStore invalid transaction data")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ResponseError,
                    "(VivoStore invalid response data)"
                )
                purchasedItem = null
            } else {
                LoggerImpl.dL("[HiveIAP] VivoStore transaction consume : $transaction")
                LoggerImpl.dR("[HiveIAP] VivoStore transaction consume : ${transaction.marketPid}")
                result = ResultAPI()
                purchasedItem = VivoStoreReceipt(
                    product = product,
                    vivoStorePurchaseInfo = purchaseInfo,
                    additionalInfo = transaction.additionalInfo ?: ""
                )
            }

            // Removed even when the data was invalid, so restore does not offer the bad receipt
            // again.
            IAPV4Impl.TransactionInfo.remove(transaction)
        } else {
            result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4ResponseError,
                "(VivoStore transactionFinish - not owned purchase item : $marketPid)"
            )
            purchasedItem = null
            LoggerImpl.w("[HiveIAP] VivoStore transactionFinish consume - not owned purchase item : $marketPid")
        }
        // Both flags are cleared whether or not a transaction was found.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onTransactionFinish(result, marketPid, purchasedItem, listener)
    }

    /**
     * Handles orders the SDK reports as missed. An order with no saved config is only reported
     * complete as a reorder. Otherwise the saved product JSON supplies the pid and price, and a
     * new transaction with is_reorder true is added unless a stored transaction already holds the
     * same cpOrderNumber.
     */
    fun handleMissOrderList(list: List<*>?) {
        if (list == null || list.isEmpty()) return

        LoggerImpl.d("[HiveIAP] VivoStore missOrdmissOrdererEventHandler list : $list")

        LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler list size : ${list.size}")
        val orderList = mutableListOf<OrderResultInfo>()
        // Items that are not OrderResultInfo are dropped.
        list.forEach {
            if (it is OrderResultInfo) {
                orderList.add(it)
            }
        }
        orderList.forEach { orderResultInfo: OrderResultInfo ->
            LoggerImpl.i("[HiveIAP] VivoStore MissOrderEventHandler cpOrderNumber ${orderResultInfo.cpOrderNumber}")
            val productStr = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
                .get(orderResultInfo.cpOrderNumber)

            // With no saved config there is no product to attach, so no transaction is made; the
            // order is only closed on Vivo's side.
            if (productStr.isNullOrEmpty()) {
                vivoStoreHelper.reportOrderComplete(orderResultInfo.transNo, true)
                LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler reportOrderComplete transNo $orderResultInfo")
                return@forEach
            }
            try {
                LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler product is not null.")
                val productObject = JSONObject(productStr)
                // Read from the JSON that product.toJSON() wrote in internalPurchase. optString
                // returns an empty string for a missing key, and empty values are left out of the
                // receipt below.
                val priceCurrencyCode = productObject.optString("price")
                val pid = productObject.optString("marketPid")

                val transId = IAPV4.IAPV4Type.VIVO_APPSTORE
                // A matching cpOrderNumber means onPayResult already recorded this order, so only
                // its config entry is dropped.
                if (IAPV4Impl.TransactionInfo.isContains(transId.value, pid)) {
                    LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler product has transaction, marketPid : $pid")

                    val transaction = IAPV4Impl.TransactionInfo.get(transId.value, pid)
                    if (transaction != null) {
                        LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler product has transaction")

                        VivoStorePurchaseInfo(transaction.receipt).apply {
                            if (cpOrderNumber.isNotEmpty() && cpOrderNumber == orderResultInfo.cpOrderNumber) {
                                LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler product has transaction and cpOrderNumber exist $cpOrderNumber")
                                removeVivoPurchaseConfig(orderResultInfo.cpOrderNumber)
                                return
                            }
                        }
                    } else {
                        LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler product has no transaction")
                    }
                }

                val purchaseInfoResult = JSONObject()
                try {
                    purchaseInfoResult.put(HiveKeys.KEY_transNo, orderResultInfo.transNo)
                    if (pid.isNotEmpty()) {
                        purchaseInfoResult.put(HiveKeys.KEY_productId, pid)
                    }
                    purchaseInfoResult.put(
                        HiveKeys.KEY_cpOrderNumber,
                        orderResultInfo.cpOrderNumber
                    )
                    if (priceCurrencyCode.isNotEmpty()) {
                        purchaseInfoResult.put(HiveKeys.KEY_productPrice, priceCurrencyCode)
                    }
                    // true makes transactionFinish pass the reorder flag to reportOrderComplete.
                    // This receipt carries no uid, vid or additionalInfo.
                    purchaseInfoResult.put(HiveKeys.KEY_is_reorder, true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val receipt = VivoStorePurchaseInfo(purchaseInfoResult.toString())
                val transaction = IAPV4Impl.TransactionInfo.Transaction(
                    IAPV4.IAPV4Type.VIVO_APPSTORE.value,
                    pid
                ).apply {
                    this.serverId = Configuration.serverId
                    this.purchaseVid = receipt.vid
                    this.receipt = receipt.originalJson
                }

                // Not reported to any listener here; the order surfaces later through restore or
                // transactionFinish.
                IAPV4Impl.TransactionInfo.add(transaction)


                // 处理掉单之后, 直接将配置文件中的订单记录去除

                removeVivoPurchaseConfig(orderResultInfo.cpOrderNumber)
                LoggerImpl.d("[HiveIAP] VivoStore missOrderEventHandler add transaction $transaction")
            } catch (e: JSONException) {
                // A malformed saved JSON skips this order and leaves its config entry in place.
                e.printStackTrace()
            }
        }
    }


}
