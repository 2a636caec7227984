/*
 * Routes in-app purchase requests for the app through one singleton that checks SDK setup, market
 * initialization and sign-in, then hands each call to the BaseMarketAPI stored in markets under
 * selectedMarket. marketConnect starts a server market query through IAPV4Network, and
 * isMarketConnecting blocks overlapping connects. Market implementations report back through
 * onPurchaseFinish, onRestoreFinish and the transaction-finish methods. Each of these sends a
 * purchase log for a successful, non-void result and then posts the listener callback to the main
 * thread. TransactionInfo keeps a persisted list of pending transactions, and purchase answers
 * NEED_RESTORE for any pid still on that list. Activity lifecycle events are passed on to every
 * market, and an SDK reset clears the stored transactions and the log sender.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCheck
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4CheckPromotePurchaseListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.iapv4.BaseMarketAPI.VoidPurchaseListener
import com.galvivo.iapv4.BaseMarketAPI.VoidRestoreListener
import com.galvivo.iapv4.BaseMarketAPI.VoidTransactionFinishListener
import com.galvivo.iapv4.IAPV4Network.REQUEST_NETWORK_API
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.Serializable
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends BaseMarketAPI itself, so the public facade gets the same lifecycle overrides as the
 * markets it forwards to. Public calls mostly end in markets.get(selectedMarket).
 */
object IAPV4Impl : BaseMarketAPI() {
    /**
     * Set in onPause and cleared in onResume before the isInitialized check, so it follows the
     * activity state even when no market is connected.
     */
    private var isPause: Boolean = false
    /**
     * One-shot value: setPromotePurchaseMarketPid stores it, and checkPromotePurchase hands it to
     * the listener and then sets it back to null.
     */
    private var promotePurchaseMarketPid: String? = null

    /**
     * Parses one market entry of the server's market JSON. Construction throws JSONException for a
     * blank string, a missing or non-integer market_id, or a missing market_pid_list.
     */
    class IAPV4Market @Throws(JSONException::class) constructor(jsonMarketInfo: String) {
        var iapType: IAPV4.IAPV4Type
        /**
         * Starts empty and is not filled by init; only the general marketPidList is parsed from
         * the JSON.
         */
        var marketSubscriptionPidList: ArrayList<String> = ArrayList()
        /**
         * Keeps the raw JSON text exactly as received, so toJson can report the source data next
         * to the parsed fields.
         */
        var originalJson: String
        /**
         * Always set to an empty string in init; nothing in the parsed JSON feeds it.
         */
        var licenseKey: String
        var marketAppId: String
        /**
         * Defaults to 0 when the JSON has no receipt_level, because optInt is given that fallback.
         */
        var receiptLevel = 0
        var marketPidList: ArrayList<String>

        /**
         * Builds a summary of marketId, marketAppId, marketPidList and originalJson only;
         * licenseKey, receiptLevel and the subscription list are left out. A JSONException is
         * swallowed, so the caller may get a partly filled object instead of an error.
         */
        fun toJson(): JSONObject {

            return JSONObject().apply {
                try {
                    put("marketId", iapType)
                    put("marketAppId", marketAppId)
                    put("marketPidList", marketPidList)
                    put("originalJson", originalJson)
                } catch (e: JSONException) {
                }
            }
        }

        @Throws(JSONException::class)
        internal fun createMarketPidList(array: JSONArray?): ArrayList<String> {
            if (array == null) throw JSONException("Invalid market pid list")
            val size = array.length()
            val marketPidList = ArrayList<String>(size)
            for (pos in 0 until size) {
                val pid = array.getString(pos)
                marketPidList.add(pid)
            }
            return marketPidList
        }

        /**
         * Gives "IAPMarket " followed by the toJson text and a newline, so any JSONException
         * swallowed in toJson also shapes this output.
         */
        override fun toString(): String {
            return StringBuffer()
                .append("IAPMarket ").append(toJson().toString()).append("\n").toString()
        }

        /**
         * originalJson and licenseKey are assigned before the blank check so every non-null
         * property already has a value when the exception is thrown. For
         * {"market_id":1,"market_app_id":"a","market_pid_list":["p"]} the result has receiptLevel
         * 0, marketAppId "a" and marketPidList ["p"]; a missing market_app_id becomes an empty
         * string through optString.
         */
        init {
            originalJson = jsonMarketInfo
            licenseKey = ""
            if (jsonMarketInfo.isBlank()) throw JSONException("jsonMarketInfo is null")
            val result = JSONObject(originalJson)
            val value = result.getInt("market_id")
            iapType = IAPV4Type.findValue(value)
            marketAppId = result.optString("market_app_id")
            receiptLevel = result.optInt("receipt_level", 0)
            marketPidList = createMarketPidList(result.optJSONArray("market_pid_list"))
        }
    }

    /**
     * Holds the companion-level store of pending transactions. The list is kept in memory and
     * mirrored in Property under "iapv4.purchase_transaction_info" as a serialized string.
     */
    class TransactionInfo: DataModel() {
        /**
         * Serializable so the whole ArrayList can pass through Android.serialize and
         * Android.deserialize. Identity comes from marketId and marketPid only; the other fields
         * are payload.
         */
        class Transaction(marketId: Int, marketPid: String) : Serializable, DataModel() {
            override fun toString(): String {
                return "\nmarketId : $marketId\nmarketPid : $marketPid\n" +
                "serverId : $serverId\n" +
                "additionalInfo : $additionalInfo\n" +
                "purchaseVid : $purchaseVid\n\n" +
                "receipt : $receipt\n" +
                "signature : $signature\n"
            }
            /**
             * Compares only marketId and marketPid, so lookups with a fresh Transaction(marketId,
             * marketPid) in get, isContains and remove match stored entries whatever their receipt
             * or signature. For example, a stored (1, "gem100") carrying a receipt equals the
             * probe (1, "gem100").
             */
            override fun equals(other: Any?): Boolean {
                return if (other is Transaction) {
                    marketId == other.marketId && marketPid == other.marketPid
                } else {
                    false
                }
            }
            /**
             * purchase checks this against selectedMarket, so the value must use the same key
             * space as the markets SparseArray.
             */
            var marketId: Int = marketId
            var marketPid: String = marketPid
            var additionalInfo: String? = null
            var purchaseVid: String? = null
            var serverId: String? = null
            var receipt: String? = null
            var signature: String? = null

            companion object {
                /**
                 * Fixes the serialized class identity. Data written with a different value fails
                 * to deserialize, and load then falls back to an empty list.
                 */
                private const val serialVersionUID: Long = 324897349
            }
        }

        companion object {
            /**
             * In-memory cache shared by all accessors. Every accessor reloads from Property when
             * the list is empty, so an empty cache means a fresh storage read on each call.
             */
            private var transactions : ArrayList<Transaction>

            /**
             * Replaces the cache and returns it. A blank stored value gives a new empty list, and
             * any deserialize or cast failure is logged and also gives an empty list, so stored
             * data that cannot be read is ignored rather than thrown.
             */
            private fun load(): ArrayList<Transaction> {
                val data = Property.INSTANCE.getValue("iapv4.purchase_transaction_info")
                transactions = if (data.isNullOrBlank()) {
                    ArrayList<Transaction>()
                } else {
                    try {
                        Android.deserialize(data) as ArrayList<Transaction>
                    } catch (ex: Exception) {
                        LoggerImpl.w("[HiveIAP] Transaction load failed. $ex")
                        ArrayList()
                    }
                }
                return transactions
            }

            /**
             * Serializes the whole list and writes it only when the result is non-blank. A null or
             * blank result leaves the old stored value in place, and the serialized string is
             * returned either way.
             */
            private fun save(): String? {
                val data = Android.serialize(transactions)
                if (!data.isNullOrBlank()) {
                    Property.INSTANCE.setValue("iapv4.purchase_transaction_info", data)
                    Property.INSTANCE.writeProperties()
                }
                return data
            }

            /**
             * Loads first when the cache is empty, so the save that follows writes stored entries
             * plus the new one instead of only the new one. Duplicates are not checked: adding the
             * same marketId/marketPid twice stores two entries, and each remove call drops only
             * the first match.
             */
            fun add(transaction: Transaction) {
                if (transactions.isEmpty()) {
                    load()
                }
                transactions.add(transaction)
                save()
            }

            /**
             * Returns the first stored entry equal to the probe, or null when indexOf gives -1.
             */
            fun get(marketId: Int, marketPid: String): Transaction? {
                val check = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) {
                    load()
                }
                val pos = transactions.indexOf(check)
                return if (pos < 0) null else transactions[pos]
            }

            /**
             * Returns the live cached list rather than a copy. A caller's changes to it reach the
             * cache but reach storage only at the next save.
             */
            fun get(): ArrayList<Transaction> {
                if (transactions.isEmpty()) {
                    load()
                }
                return transactions
            }

            /**
             * purchase and purchaseSubscriptionUpdate use this to refuse a pid whose earlier
             * transaction is still pending.
             */
            fun isContains(marketId: Int, marketPid: String): Boolean {
                val check = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) {
                    load()
                }
                return transactions.contains(check)
            }

            /**
             * Saves only when ArrayList.remove found a match, so removing an unknown pair causes
             * no storage write.
             */
            fun remove(marketId: Int, marketPid: String) {
                val check = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) {
                    load()
                }
                if (transactions.remove(check)) {
                    save()
                }
            }

            /**
             * Matching again uses only marketId and marketPid, so any Transaction with the same
             * pair removes the stored one.
             */
            fun remove(transaction: Transaction) {
                if (transactions.isEmpty()) {
                    load()
                }
                if (transactions.remove(transaction)) {
                    save()
                }
            }

            /**
             * Clears the old list object, which also empties any list a caller got from get(),
             * then installs a new list and saves it so the stored value no longer holds old
             * entries. The HiveLifecycle onReset listener calls this.
             */
            fun reset() {
                transactions.clear()
                transactions = ArrayList<Transaction>()
                save()
            }

            /**
             * Runs on first use of the companion and fills the cache from storage before any
             * accessor runs.
             */
            init {
                transactions = load()
            }
        }
    }

    /**
     * Keyed by IAPV4Type.value. init fills every type with NotSupportMarket, so get for any known
     * type returns an object rather than null until a real market replaces it.
     */
    internal val markets = SparseArray<BaseMarketAPI>()
    /**
     * 0 means no market chosen. Most public APIs answer IAPV4NeedMarketConnect while it is 0, and
     * onDestroy resets it to 0.
     */
    var selectedMarket = 0
        internal set
    /**
     * Read by showMarketSelection. A non-blank URL sends the user to the selection web view even
     * when a market is already selected.
     */
    internal var marketSelectUrl: String? = null
    /**
     * Set to true when showMarketSelection launches its web dialog. While it stays true, further
     * calls are answered with IAPV4InProgressMarketSelect.
     */
    internal var isShowPayment = false
    /**
     * Set by marketConnect before the network request starts. While it stays true, another
     * marketConnect is answered with IN_PROGRESS instead of starting a second request.
     */
    var isMarketConnecting = false
        internal set

    /**
     * Runs once when the object is first used, so the placeholders and both listener registrations
     * happen exactly once per process.
     */
    init {
        LoggerImpl.d("[HiveIAP] create HiveIAP")

        // Prefills every type so the lifecycle fan-out and markets.get calls never meet a missing
        // key for a listed type.
        for (market in IAPV4.IAPV4Type.values()) {
            markets.put(market.value, NotSupportMarket)
        }

        // Passes host activity events to this object's overrides, which then pass them on to each
        // market.
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onResume(activity: Activity) {
                this@IAPV4Impl.onResume(activity)
            }
            override fun onPause(activity: Activity) {
                this@IAPV4Impl.onPause(activity)
            }
            override fun onDestroy(activity: Activity) {
                this@IAPV4Impl.onDestroy(activity)
            }
            override fun onStart(activity: Activity) {
                this@IAPV4Impl.onStart(activity)
            }
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                this@IAPV4Impl.onActivityResult(activity, requestCode, resultCode, data)
            }
        })

        // An SDK reset wipes persisted pending transactions and queued logs, so a later account
        // starts with no NEED_RESTORE blocks left over from the previous one.
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onReset() {
                TransactionInfo.reset()
                IAPV4LogSender.reset()
            }
        })
    }

    /**
     * Runs ordered gates and returns the first failure. The order is SDK setup (NEED_INITIALIZE),
     * then market initialization (RESPONSE_FAIL), then sign-in (INVALID_SESSION), then whether the
     * selected market is initialized. For example, with the SDK set up but neither initialized nor
     * signed in, the caller gets IAPV4NeedMarketConnect, not IAPV4NeedSignIn.
     */
    private fun checkParams(apiName: String, listener: Any): ResultAPI {
        LoggerImpl.i("[HiveIAP] checkParams: $apiName")

        if (!HiveLifecycle.isSdkSetup) {
            LoggerImpl.e("[HiveIAP] $apiName need auth initialize")
            return ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.IAPV4NotInitialize,
                "[HiveIAP] $apiName need auth initialize"
            )
        }

        if (!isInitialized) {
            LoggerImpl.e("[HiveIAP] $apiName need market initialize")
            return ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4NeedMarketConnect,
                "[HiveIAP] $apiName need market initialize"
            )
        }

        val account = HiveLifecycle.account
        // Passes when either vid or uid is non-blank; only both missing counts as signed out.
        if ((account.vid.isNullOrBlank() && account.uid.isNullOrBlank())) {
            Logger.e("[HiveIAP] $apiName need login")
            return ResultAPI(
                ResultAPI.INVALID_SESSION,
                ResultAPI.Code.IAPV4NeedSignIn,
                "[HiveIAP] $apiName need login"
            )
        }

        // A selectedMarket of 0 passes this gate. Each caller then checks 0 itself so it can
        // return an API-specific message.
        if (selectedMarket != 0) {
            val marketAPI = markets.get(selectedMarket)
            if (marketAPI == null || !marketAPI.isInitialized) {
                LoggerImpl.e("[HiveIAP] $apiName need market initialize")
                return ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] $apiName need market initialize"
                )
            }
        }

        return ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] success")
    }

    /**
     * Returns null when no market is selected. The price becomes micros through a toLong that
     * truncates, so a price of 2.5 gives 2500000. price is formatted with the default-locale
     * NumberFormat, so its separators follow the device locale, and formattedString joins currency
     * and price, as in "USD 2.5".
     */
    internal fun createAnalyticsRevenue(receipt: IAPV4.IAPV4Receipt): AnalyticsImpl.AnalyticsRevenue? {
        if (selectedMarket == 0) {
            LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog no selected market")
            return null
        }
        val analyticsRevenue = AnalyticsImpl.AnalyticsRevenue()
        analyticsRevenue.amountMicros = (receipt.product.price * 1000000).toLong()
        analyticsRevenue.currency = receipt.product.currency
        analyticsRevenue.description = receipt.product.description
        analyticsRevenue.price = NumberFormat.getInstance().format(receipt.product.price)
        analyticsRevenue.formattedString = String.format(
            "%s %s",
            analyticsRevenue.currency,
            analyticsRevenue.price
        )
        analyticsRevenue.itemCount = 1
        analyticsRevenue.pid = receipt.product.marketPid
        analyticsRevenue.title = receipt.product.title
        analyticsRevenue.refId = receipt.uniqueId
        return analyticsRevenue
    }

    /**
     * Prefers vid and falls back to uid only when vid is null; a blank vid is still hashed. The
     * chosen id's bytes are hashed with Crypto.sha256 and written as hex, and the result is null
     * when both ids are null.
     */
    internal fun getObfuscatedAccountId(account: HiveLifecycle.HiveAccount): String? {
        val primary = account.vid ?: account.uid
        return primary?.let { Crypto.sha256(it.toByteArray()) }?.let { with(StringUtil) { it.toHexString() } }
    }

    /**
     * Sends one IAPV4Network.purchase request per receipt. The fixed fields are built first, and
     * the receipt's own purchaseLog entries are added to each request at the end.
     */
    private fun sendPurchaseLog(
        isRestore: Boolean,
        api: REQUEST_NETWORK_API,
        vararg receiptList: IAPV4.IAPV4Receipt
    ) {
        LoggerImpl.d("[HiveIAP] sendPurchaseLog")

        for (receipt in receiptList) {
            val json = JSONObject()

            json.put(HiveKeys.KEY_hiveiap_receipt, receipt.hiveiapReceipt)
            json.put(HiveKeys.KEY_price, receipt.product.price)
            // original_price is included only when the product has a non-empty display original
            // price.
            if (receipt.product.displayOriginalPrice.isNotEmpty()) {
                json.put(
                    HiveKeys.KEY_original_price,
                    receipt.product.originalPrice
                )
            }
            json.put(HiveKeys.KEY_currency, receipt.product.currency)
            // Only REQUEST_PURCHASE carries request_type. Logs sent after a transaction finish use
            // REQUEST_POST_PURCHASE and go without it.
            if (REQUEST_NETWORK_API.REQUEST_PURCHASE == api) {
                // 1: purchase, 2: restore
                json.put(
                    HiveKeys.KEY_request_type,
                    if (isRestore) 2 else 1
                )
            }

            json.put(HiveKeys.KEY_receipt_level, receipt.receiptLevel)
            json.put(
                HiveKeys.KEY_request_time_ms,
                System.currentTimeMillis()
            )
            // purchase_vid comes from the currently signed-in account, while user_id_hash comes
            // from receipt.account, so the two can describe different accounts if the sign-in
            // changed in between.
            json.put(
                HiveKeys.KEY_purchase_vid,
                HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
            )
            json.put(
                HiveKeys.KEY_user_id_hash,
                getObfuscatedAccountId(receipt.account)
            )

            // Each key of receipt.purchaseLog is copied with putCheck after the fixed fields have
            // been written.
            val keys = receipt.purchaseLog.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                json.putCheck(key, receipt.purchaseLog.get(key))
            }

            IAPV4Network.purchase(api, json, receipt)
        }
    }

    /**
     * Unlike the purchase paths, failures here call the listener directly on the caller's thread,
     * with a balance of 0.
     */
    override fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] getBalanceInfo")

        val result = checkParams("balance", listener)
        if (result.isFailure) {
            listener.onIAPV4Balance(result, 0)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] balance no selected market")
            listener.onIAPV4Balance(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] getBalanceInfo need initialize, getProductInfo or showPayment API"
                ),
                0
            )
            return
        }

        // No null check is needed here: checkParams has already confirmed that this entry exists
        // and is initialized when selectedMarket is not 0.
        markets.get(selectedMarket).getBalanceInfo(listener)
    }

    /**
     * Does the work in a new IO-dispatcher scope that is not tied to any lifecycle. The handler is
     * bound to the main looper so the coroutine can deliver results on the UI thread.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] getProductInfo")

        val handler = Handler(Looper.getMainLooper())

        CoroutineScope(Dispatchers.IO).launch { getProductInfoCoroutine(listener, handler) }
    }

    /**
     * Same threading as getProductInfo, but it runs the subscription product coroutine.
     */
    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo")

        val handler = Handler(Looper.getMainLooper())

        CoroutineScope(Dispatchers.IO).launch { getSubscriptionProductInfoCoroutine(listener, handler) }
    }

    /**
     * Both early failures are posted to the main thread. A missing SDK setup also sets
     * isInitialized to false, so later API calls fail checkParams until a connect succeeds.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] initialize")

        val handler = Handler(Looper.getMainLooper())

        if (!HiveLifecycle.isSdkSetup) {
            isInitialized = false
            handler.post {
                LoggerImpl.e("[HiveIAP] initialize : need auth initialize")
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.NEED_INITIALIZE,
                        ResultAPI.Code.IAPV4NotInitialize,
                        "[HiveIAP] initialize : need auth initialize"
                    ),
                    null
                )
            }
            return
        }

        if (isMarketConnecting) {
            handler.post {
                LoggerImpl.e("[HiveIAP] initialize : Already market connect in progress")
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.IN_PROGRESS,
                        ResultAPI.Code.IAPV4InProgressMarketConnect,
                        "[HiveIAP] initialize : Already market connect in progress"
                    ),
                    null
                )
            }
            return
        }
        // Set before the asynchronous request, so a second call arriving before the callback sees
        // it as in progress.
        isMarketConnecting = true

        IAPV4Network.market("subscription", MarketConnectCallback(handler, listener))
    }

    /**
     * Every market, including NotSupportMarket placeholders, sees each result, and each market
     * decides whether the request code is its own.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d("[HiveIAP] onActivityResult")
        for (pos in 0 until markets.size()) {
            markets.valueAt(pos)?.onActivityResult(activity, requestCode, resultCode, data)
        }

        super.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Resets selectedMarket and isInitialized so the next use must reconnect. TransactionInfo is
     * left as is, so pending transactions survive.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] destroy")

        for (pos in 0 until markets.size()) {
            markets.valueAt(pos)?.onDestroy(activity)
        }

        selectedMarket = 0
        isInitialized = false

        super.onDestroy(activity)
    }

    /**
     * Markets are notified only after initialization; the isPause flag is updated either way.
     */
    override fun onPause(activity: Activity) {
        isPause = true
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] pause")
            for (pos in 0 until markets.size()) {
                markets.valueAt(pos)?.onPause(activity)
            }
        }

        super.onPause(activity)
    }

    /**
     * Called from the registered lifecycle listener rather than as an override. It asks
     * IAPV4LogSender to do its work only once the market layer is initialized.
     */
    fun onStart(activity: Activity) {
        if (isInitialized) {
            IAPV4LogSender.doWork()
        }
    }

    /**
     * super runs first here, while onPause calls super last.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)

        isPause = false
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] resume")
            for (pos in 0 until markets.size()) {
                markets.valueAt(pos)?.onResume(activity)
            }
        }
    }

    /**
     * The negated condition is the same as requiring success, a non-null receipt and a listener
     * that is not a VoidPurchaseListener, and only then is a REQUEST_PURCHASE log sent. The
     * callback is always posted to the main looper, even for early parameter failures, and the
     * second log line leaves out the receipt text.
     */
    fun onPurchaseFinish(
        result: ResultAPI,
        iapReceipt: IAPV4.IAPV4Receipt?,
        listener: IAPV4PurchaseListener?
    ) {
        LoggerImpl.dL("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: $iapReceipt")
        LoggerImpl.dR("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: ")
        if (!(!result.isSuccess || iapReceipt == null || listener is VoidPurchaseListener)) {
            sendPurchaseLog(false, REQUEST_NETWORK_API.REQUEST_PURCHASE, iapReceipt)
        }
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4Purchase(result, iapReceipt)
        }
    }

    /**
     * Successful restores send every receipt in one sendPurchaseLog call with isRestore true. A
     * VoidRestoreListener or a null list skips the log, but the callback is still posted.
     */
    fun onRestoreFinish(
        result: ResultAPI,
        iapReceiptList: ArrayList<IAPV4.IAPV4Receipt>?,
        listener: IAPV4RestoreListener?
    ) {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result")
        if (result.isSuccess && iapReceiptList != null && listener !is VoidRestoreListener) {
            sendPurchaseLog(
                true,
                REQUEST_NETWORK_API.REQUEST_PURCHASE,
                *iapReceiptList.toTypedArray()
            )
        }
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4Restore(result, iapReceiptList)
        }
    }

    /**
     * Logs use REQUEST_POST_PURCHASE, and the listener receives only the marketPid, not the
     * receipt.
     */
    fun onTransactionFinish(
        result: ResultAPI,
        marketPid: String,
        iapReceipt: IAPV4.IAPV4Receipt?,
        listener: IAPV4TransactionFinishListener?
    ) {
        LoggerImpl.d("[HiveIAP] onTransactionFinish : $result\nmarketPid : $marketPid\niapv4Receipt : $iapReceipt")
        if (result.isSuccess && iapReceipt != null && listener !is VoidTransactionFinishListener) {
            sendPurchaseLog(false, REQUEST_NETWORK_API.REQUEST_POST_PURCHASE, iapReceipt)
        }
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4TransactionFinish(result, marketPid)
        }
    }

    /**
     * Walks by resultList size and reads the other two lists at the same index. A shorter list
     * raises IndexOutOfBoundsException, which is caught for that item only; with 3 results and 2
     * pids, the third item just logs a warning. This path has no void-listener check, and the
     * listener gets both lists unchanged.
     */
    fun onTransactionMultiFinish(
        resultList: ArrayList<ResultAPI>,
        marketPidList: ArrayList<String>,
        iapReceiptList: ArrayList<IAPV4.IAPV4Receipt?>,
        listener: IAPV4TransactionMultiFinishListener?
    ) {
        LoggerImpl.d("[HiveIAP] onTransactionMultiFinish")

        for (pos in 0 until resultList.size) {
            try {
                val result = resultList[pos]
                val marketPid = marketPidList[pos]
                val iapReceipt = iapReceiptList[pos]
                LoggerImpl.dL("\n[HiveIAP] onTransactionMultiFinish [$pos] : \nresult : $result\nmarketPid : $marketPid\niapv4Receipt : $iapReceipt")
                LoggerImpl.dR("\n[HiveIAP] onTransactionMultiFinish [$pos] : \nresult : $result\nmarketPid : $marketPid\niapv4Receipt : ")
                if (result.isSuccess && iapReceipt != null) {
                    sendPurchaseLog(
                        false,
                        REQUEST_NETWORK_API.REQUEST_POST_PURCHASE,
                        iapReceipt
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] onTransactionMultiFinish exception : $e")
                e.printStackTrace()
            }
        }

        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4TransactionMultiFinish(resultList, marketPidList)
        }
    }

    @Synchronized
    override fun purchase(
        marketPid: String,
        additionalInfo: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.dL("[HiveIAP] purchase marketPid: $marketPid, additionalInfo: $additionalInfo")
        LoggerImpl.dR("[HiveIAP] purchase marketPid: $marketPid, additionalInfo: ")

        val result = checkParams("purchase", listener)
        if (result.isFailure) {
            onPurchaseFinish(result, null, listener)
            return
        }

        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchase marketPid is empty")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] purchase need marketPid"
                ),
                null,
                listener
            )
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
                ),
                null,
                listener
            )
            return
        }

        // The market must already hold product data for this pid, usually from a product info
        // call; otherwise the purchase ends with IAPV4ProductNotExist.
        val productInfo = markets.get(selectedMarket).getProductInfo(marketPid)
        if(productInfo == null) {
            LoggerImpl.e("[HiveIAP] purchase check error: need product info for marketPid: $marketPid")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4ProductNotExist,
                    "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
                ),
                null,
                listener
            )
            return
        }

        // These fields form the pre-purchase log. A JSONException here ends the purchase with
        // IAPV4PurchaseParamJsonException before anything reaches the network or the market.
        val preJson = JSONObject()
        try {
            preJson.apply {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_price, productInfo.price)
                put(HiveKeys.KEY_currency, productInfo.currency)
                put(HiveKeys.KEY_request_time_ms, System.currentTimeMillis())
            }
        } catch (ex: JSONException) {
            LoggerImpl.e("[HiveIAP] purchase marketPid error")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4PurchaseParamJsonException,
                    "[HiveIAP] purchase marketPid error: $marketPid"
                ),
                null,
                listener
            )
            return
        }

        // A pending (selectedMarket, marketPid) entry blocks a new purchase. For example, a stored
        // (selectedMarket, "gem100") answers NEED_RESTORE until that transaction is removed.
        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            LoggerImpl.i("[HiveIAP] purchase transaction market id: ${IAPV4Type.findValue(selectedMarket)}")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.NEED_RESTORE,
                    ResultAPI.Code.IAPV4NeedRestore,
                "[HiveIAP] purchase need restore, market id: ${IAPV4Type.findValue(selectedMarket)}"
                ),
                null,
                listener
            )
            return
        }

        // Void purchases skip the pre-purchase log, just as onPurchaseFinish skips the purchase
        // log for them.
        if (listener !is VoidPurchaseListener) {
            IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, preJson)
        }
        markets.get(selectedMarket).purchase(marketPid, additionalInfo, listener)
    }

    @Synchronized
    override fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.dL("[HiveIAP] purchaseSubscriptionUpdate marketPid: $marketPid, additionalInfo: $additionalInfo")
        LoggerImpl.dR("[HiveIAP] purchaseSubscriptionUpdate marketPid: $marketPid, additionalInfo: ")

        val result = checkParams("purchaseSubscriptionUpdate", listener)
        if (result.isFailure) {
            onPurchaseFinish(result, null, listener)
            return
        }

        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid is empty")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] purchase need marketPid"
                ),
                null,
                listener
            )
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchaseSubscriptionUpdate no selected market")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
                ),
                null,
                listener
            )
            return
        }

        val productInfo = markets.get(selectedMarket).getProductInfo(marketPid)
        if(productInfo == null) {
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate check error: need product info for marketPid: $marketPid")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4ProductNotExist,
                    "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
                ),
                null,
                listener
            )
            return
        }

        val preJson = JSONObject()
        try {
            preJson.apply {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_price, productInfo.price)
                put(HiveKeys.KEY_currency, productInfo.currency)
                put(HiveKeys.KEY_request_time_ms, System.currentTimeMillis())
            }
        } catch (ex: JSONException) {
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid error")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4PurchaseParamJsonException,
                    "[HiveIAP] purchase marketPid error: $marketPid"
                ),
                null,
                listener
            )
            return
        }

        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            LoggerImpl.i("[HiveIAP] purchaseSubscriptionUpdate transaction market id: ${IAPV4Type.findValue(selectedMarket)}")
            onPurchaseFinish(
                ResultAPI(
                    ResultAPI.NEED_RESTORE,
                    ResultAPI.Code.IAPV4NeedRestore,
                    "[HiveIAP] purchase need restore, market id: ${IAPV4Type.findValue(selectedMarket)}"
                ),
                null,
                listener
            )
            return
        }

        IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, preJson)
        markets.get(selectedMarket).purchaseSubscriptionUpdate(marketPid, oldMarketPid, additionalInfo, listener)
    }

    /**
     * Failures go through onRestoreFinish, so they are posted to the main thread with a null
     * receipt list.
     */
    @Synchronized
    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] restore")

        val result = checkParams("restore", listener)
        if (result.isFailure) {
            onRestoreFinish(result, null, listener)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restore no selected market")
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] restore need initialize, getProductInfo or showPayment API"
                ),
                null,
                listener
            )
            return
        }

        // When the consumable product list has not been loaded, products are fetched first and
        // RestoreProductInfoListener runs the restore afterwards.
        if (!markets.get(selectedMarket).isGetConsumableProductList()) {
            LoggerImpl.w("[HiveIAP] restore product list is empty. try internal getProductInfo().")
            markets.get(selectedMarket).getProductInfo(RestoreProductInfoListener(listener))
            return
        }
        markets.get(selectedMarket).restore(listener)
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] restoreSubscription")

        val result = checkParams("restoreSubscription", listener)
        if (result.isFailure) {
            onRestoreFinish(result, null, listener)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restoreSubscription no selected market")
            onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] restore need initialize, getProductInfo or showPayment API"
                ),
                null,
                listener
            )
            return
        }

        // Same as restore: a missing subscription product list is fetched first and
        // RestoreSubscriptionProductInfoListener continues the restore.
        if (!markets.get(selectedMarket).isGetSubscriptionProductList()) {
            LoggerImpl.w("[HiveIAP] restoreSubscription product list is empty. try internal getProductInfo().")
            markets.get(selectedMarket).getProductInfo(RestoreSubscriptionProductInfoListener(listener))
            return
        }

        markets.get(selectedMarket).restoreSubscription(listener)
    }

    /**
     * Uses the same gates as getBalanceInfo; failures are reported directly with a balance of 0.
     */
    override fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] showCharge")

        val result = checkParams("showCharge", listener)
        if (result.isFailure) {
            listener.onIAPV4Balance(result, 0)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] showCharge no selected market")
            listener.onIAPV4Balance(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] showCharge need initialize, getProductInfo or showPayment API"
                ),
                0
            )
            return
        }

        markets.get(selectedMarket).showCharge(listener)
    }

    /**
     * Checks only isInitialized, not checkParams, so it needs no SDK-setup or sign-in check. With
     * a market selected and no URL it reports that market; with no URL and no market it returns
     * IAPV4EmptyMarketURL; if a dialog is already showing it returns IN_PROGRESS; otherwise it
     * opens the web selection page.
     */
    override fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] showMarketSelection")

        // Copied to a local once so the checks and the later lambda all use the same value, even
        // if marketSelectUrl changes meanwhile.
        val marketSelectionUrl = marketSelectUrl

        if (!isInitialized) {
            LoggerImpl.e("[HiveIAP] showMarketSelection need initialize")
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] showMarketSelection need initialize"
                ),
                null
            )
            return
        }

        if (selectedMarket == 0 ||
            !marketSelectionUrl.isNullOrBlank()) {
            if (marketSelectionUrl.isNullOrBlank()) {
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4EmptyMarketURL,
                        "Market selection URL is empty or null"
                    ),
                    null
                )
            } else if (isShowPayment) {
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.IN_PROGRESS,
                        ResultAPI.Code.IAPV4InProgressMarketSelect,
                        "ShowPayment is already in progress"
                    ),
                    null
                )
            } else {
                isShowPayment = true

                // Blank language values are sent as empty strings, so the page always receives
                // both keys. A JSONException is only logged, and whatever was built is still sent.
                val gameLanguage = Configuration.gameLanguage
                val language = Android.language
                val json = JSONObject()
                try {
                    json.put(
                        HiveKeys.KEY_game_language,
                        if (gameLanguage.isNullOrBlank()) "" else gameLanguage)
                    json.put(
                        HiveKeys.KEY_language,
                        if (language.isNullOrBlank()) "" else language)
                } catch (e: JSONException) {
                    LoggerImpl.w("[HiveIAP] showPayment create param failed, json exception. : $e")
                }
                val params = json.toString()
                val handler = Handler(Looper.getMainLooper())
                // Posted to the main looper because the UI activity is launched from the most
                // recent activity. The dialog is created in the new activity's onCreate, which is
                // what gives the dialog its activity context.
                handler.post(Runnable {
                    HiveUiActivity.launch(HiveActivity.getRecentActivity(),
                        Intent().apply {
                            putExtra("hive_ui_clear_background", true)
                        },
                        object : OnActivityLifecycle() {
                            lateinit var dialog: IAPWebViewDialog
                            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                super.onCreate(activity, savedInstanceState)
                                dialog = IAPWebViewDialog(activity,
                                    IAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT,
                                    marketSelectionUrl,
                                    params,
                                    MarketSelectionSchemeHandler(handler, listener))
                                dialog.show()
                            }
                            // The dialog is dismissed on destroy only when isCalledFinish is
                            // false, and the base cleanup then runs through super.
                            override fun onDestroy(activity: Activity) {
                                if (!isCalledFinish) {
                                    dialog.dismiss()
                                }

                                super.onDestroy(activity)
                            }
                        })
                })
            }
        } else {
            // The single known market is returned as a one-element list with SUCCESS, so callers
            // get the same result shape as a completed selection.
            LoggerImpl.i("[HiveIAP] showMarketSelection auto selected: $selectedMarket")
            val markets = ArrayList<IAPV4Type>()
            markets.add(IAPV4Type.findValue(selectedMarket))
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    "success"), markets
            )
        }
    }

    /**
     * Failures call the listener directly on the caller's thread, not through onTransactionFinish.
     * This means no main-thread post happens and no log is sent for them.
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] transactionFinish marketPid: $marketPid")

        val result = checkParams("transactionFinish", listener)
        if (result.isFailure) {
            listener.onIAPV4TransactionFinish(result, marketPid)
            return
        }

        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] transactionFinish marketPid is empty")
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] transactionFinish need marketPid"
                ),
                marketPid
            )
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionFinish no selected market")
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] transactionFinish need initialize, productInfo or showPayment API"
                ),
                marketPid
            )
            return
        }

        markets.get(selectedMarket).transactionFinish(marketPid, listener)
    }

    /**
     * Result list sizes vary by path. A checkParams failure repeats the same ResultAPI once per
     * pid, while an empty list or no selected market gives a single-element result list. For
     * example, 3 pids with no market give 1 result beside 3 pids.
     */
    @Synchronized
    override fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] transactionMultiFinish")

        val result = checkParams("transactionMultiFinish", listener)
        if (result.isFailure) {
            val resultList = ArrayList<ResultAPI>()
            for (marketPid in marketPidList) {
                resultList.add(result)
            }
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }

        if (marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] transactionMultiFinish marketPid is empty")
            val resultList = ArrayList<ResultAPI>()
            resultList.add(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] transactionMultiFinish need marketPid"
                )
            )
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionMultiFinish no selected market")
            val resultList = ArrayList<ResultAPI>()
            resultList.add(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] transactionMultiFinish need initialize, productInfo or showPayment API"
                )
            )
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            return
        }

        // On timeout every marketPid is reported as failed
        Android.executeAsync(TransactionMultiFinishTask(marketPidList, listener), 30000L) {
            // The fallback builds one TIMEOUT result per pid, so the two lists line up again as
            // they do for a completed run.
            val resultList = ArrayList<ResultAPI>()
            for (marketId in marketPidList) {
                resultList.add(
                    ResultAPI(
                        ResultAPI.TIMEOUT,
                        ResultAPI.Code.IAPV4ResponseError
                    )
                )
            }
            listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
        }
    }

    /**
     * Overwrites any pid not yet collected by checkPromotePurchase; only the latest value is kept.
     */
    fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.w("[HiveIAP] SetPromotePurchaseMarketpid : $marketPID")
        promotePurchaseMarketPid = marketPID
    }

    /**
     * Uses the same gates as purchase. A blank stored pid is reported as RESTORE_NOT_OWNED with
     * IAPV4PromoteMarketPidEmpty, and a stored pid is delivered once and then cleared.
     */
    fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.d("[HiveIAP] checkPromotePurchase")

        val result = checkParams("checkPromotePurchase", listener)
        if (result.isFailure) {
            listener.onIAPV4CheckPromotePurchase(result, null)
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            listener.onIAPV4CheckPromotePurchase(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
                ),
                null
            )
            return
        }

        if (promotePurchaseMarketPid.isNullOrBlank()) {
            listener.onIAPV4CheckPromotePurchase(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4PromoteMarketPidEmpty,
                    "[HIVEIAP] Promote purchase MarketPid is empty or null"
                ),
                null
            )
            return
        }

        // The listener runs synchronously before the pid is cleared, so it receives the stored
        // value, and a second call then gets the empty-pid result.
        listener.onIAPV4CheckPromotePurchase(
            ResultAPI(),
            promotePurchaseMarketPid
        )
        promotePurchaseMarketPid = null
    }

    @Synchronized
    fun voidPurchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] voidPurchase marketPid: $marketPid, additionalInfo: $additionalInfo")
        val voidListener = VoidPurchaseListener(listener)
        voidListener.isVoid = true
        purchase(marketPid, additionalInfo, voidListener)
    }

    @Synchronized
    fun voidRestore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] voidRestore")
        val voidListener = VoidRestoreListener(listener)
        voidListener.isVoid = true
        restore(voidListener)
    }

    @Synchronized
    fun voidTransactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] voidTransactionFinish marketPid: $marketPid")
        val voidListener = VoidTransactionFinishListener(listener)
        voidListener.isVoid = true
        transactionFinish(marketPid, voidListener)
    }
}
