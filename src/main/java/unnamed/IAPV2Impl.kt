/*
 * Routes in-app purchase calls to one of several store back ends. The back ends are kept in a
 * sparse array keyed by market id, and selectedMarketId names the active one. initialize must run
 * first. It asks the server for the market list, initializes each back end and picks the active
 * market from a one-entry list or a saved property; otherwise the user picks it later through a
 * web selection dialog. Shop, balance, charge, purchase and restore calls run shared checks and
 * then forward to the active market. Purchase also passes a server check and a local
 * pending-transaction check. Purchase and restore results go through dispatch methods that send
 * revenue analytics and post the listener call to the main thread.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.iapv2.Market
import com.prilerex.hiveprotocol.iapv2.PurchaseCheck
import com.galvivo.HiveActivity
import com.galvivo.IAP.IAPBalanceInfoListener
import com.galvivo.IAP.IAPMarketInfoListener
import com.galvivo.IAP.IAPProduct
import com.galvivo.IAP.IAPPurchaseReceiptListener
import com.galvivo.IAP.IAPReceipt
import com.galvivo.IAP.IAPRestoreReceiptListener
import com.galvivo.IAP.IAPShopInfoListener
import com.galvivo.IAP.IAPType
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv2.IAPV2NotSupportMarket
import com.galvivo.iapv2.google.PlayStore
import com.galvivo.iapv2.lebi.LebiStore
import com.galvivo.iapv4.IAPWebViewDialog
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.lebi.LebiStorePurchaseErrorDialog
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import java.io.Serializable
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object IAPV2Impl : IAPV2BaseMarketAPI() {
    /**
     * Filled by initialize with one entry per market in the server response, keyed by IAPType
     * value. Entries are only ever added: onDestroy calls each back end but leaves the entries in
     * place.
     */
    private var marketApis = SparseArray<IAPV2BaseMarketAPI>()
    /**
     * Market selection page URL taken from the market response. showMarketSelection reports
     * IAPEmptyMarketURL instead of opening the dialog when it is null or blank.
     */
    private var marketSelectUrl: String? = null
    /**
     * 0 means no active market. Every forwarding method tests for 0 before calling marketApis.get,
     * because a missing key in a SparseArray yields null.
     */
    private var selectedMarketId = 0
    private var paused = false
    /**
     * Keeps showMarketSelection from opening a second dialog. It is set just before the launch and
     * cleared only when the web dialog's callback runs.
     */
    private var marketSelectionInProgress = false

    fun getSelectedMarketId(): Int {
        return selectedMarketId
    }

    /**
     * The checks run in a fixed order and the first failure wins: null listener, module not
     * initialized, blank access token, then an active market that is missing or not initialized.
     * For example, an uninitialized module with a blank token gives NEED_INITIALIZE, not
     * INVALID_SESSION. With selectedMarketId 0 the last check is skipped, so callers still test
     * for a selected market themselves.
     */
    private fun checkParams(tag: String, listener: Any?): ResultAPI {
        LoggerImpl.i("[HiveIAP] checkParams: $tag")
        return when {
            listener == null -> {
                LoggerImpl.e("[HiveIAP] $tag listener is null")
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPNotInitialize,
                    "[HiveIAP] $tag listener is null"
                )
            }
            !isInitialized -> {
                LoggerImpl.e("[HiveIAP] $tag need initialize")
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.IAPNotInitialize,
                    "[HiveIAP] $tag need initialize"
                )
            }
            HiveLifecycle.account.accessToken.isNullOrBlank() -> {
                LoggerImpl.e("[HiveIAP] $tag need login")
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin, "[HiveIAP] $tag need login")
            }
            // A nonzero id with no entry in marketApis also fails here, since the safe call yields
            // null and null is not true.
            selectedMarketId != 0 && marketApis.get(selectedMarketId)?.isInitialized != true -> {
                LoggerImpl.e("[HiveIAP] $tag need market initialize")
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.IAPNotInitialize,
                    "[HiveIAP] $tag need initialize"
                )
            }
            else -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] success")
        }
    }

    // Sends a revenue analytics event for each purchased product.
    private fun sendRevenueAnalytics(vararg products: MarketProduct) {
        // Each product is reported as its own event. Any return inside the loop ends the whole
        // call, so products after one without a selected market or without a game pid are not
        // reported.
        for (product in products) {
            val marketPid = product.marketPid
            if (selectedMarketId == 0) {
                LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog no selected market")
                return
            }
            // The market pid is mapped back to the game pid through the active market's product
            // lookup. The revenue event carries the game pid.
            val gamePid = marketApis.get(selectedMarketId).getProductInfoByMarketPid(marketPid)?.gamePid
            if (gamePid == null) {
                LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - Not found game pid for market pid:$marketPid")
                return
            }
            val revenue = AnalyticsImpl.AnalyticsRevenue()
            // Price in micro units: a marketPrice of 2.5 gives 2500000, and toLong drops any
            // fraction left after scaling.
            revenue.amountMicros = (product.marketPrice * 1000000).toLong()
            revenue.currency = product.marketCurrency
            revenue.description = product.marketDescription
            try {
                // NumberFormat uses the device default locale, so 1234.5 may come out as "1,234.5"
                // or "1.234,5". formattedString puts the currency code first, for example "USD
                // 2.5".
                revenue.price = NumberFormat.getInstance().format(product.marketPrice)
                revenue.formattedString = String.format("%s %s", revenue.currency, revenue.price)
            } catch (e: Exception) {
                LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - price format exception: $e")
            }
            revenue.itemCount = 1
            revenue.pid = gamePid
            revenue.title = product.marketTitle
            val receipt = product.receipt
            // refId takes the first key present in the receipt JSON, in the order orderId,
            // purchaseToken, txid. A receipt that is not JSON leaves refId unset, and the event
            // still goes out.
            if (receipt != null) {
                try {
                    val receiptJson = JSONObject(receipt)
                    if (receiptJson.has("orderId")) {
                        revenue.refId = receiptJson.optString("orderId")
                    } else if (receiptJson.has("purchaseToken")) {
                        revenue.refId = receiptJson.optString("purchaseToken")
                    } else if (receiptJson.has("txid")) {
                        revenue.refId = receiptJson.optString("txid")
                    }
                } catch (e: Exception) {
                    LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - receipt format exception: $e")
                }
            }
            AnalyticsImpl.sendRevenueEvent(revenue)
        }
    }

    // SHA-256 hex digest of the account's vid, or of its uid when the vid is missing.
    fun getAccountHash(account: HiveLifecycle.HiveAccount): String? {
        val id = account.vid ?: account.uid
        var hash: String? = null
        // The result is null when both vid and uid are null or when Crypto.sha256 returns null.
        // The id is hashed as its UTF-8 bytes.
        if (id != null) {
            val digest = Crypto.sha256(id.toByteArray(Charsets.UTF_8))
            if (digest != null) {
                hash = with(StringUtil) { digest.toHexString() }
            }
        }
        return hash
    }

    /**
     * Failures are reported inline on the calling thread. getShopInfo posts its own failures
     * instead.
     */
    override fun getBalanceInfo(listener: IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] getBalanceInfo")
        val check = checkParams("balance", listener)
        if (check.isFailure) {
            listener.onIAPBalance(check, 0)
            return
        }
        if (selectedMarketId == 0) {
            LoggerImpl.w("[HiveIAP] balance no selected market")
            listener.onIAPBalance(ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPNotSelectedMarket,
                "[HiveIAP] getBalanceInfo need initialize, shop or showPayment API"
            ), 0)
            return
        }
        // On success the call goes to the active market, which delivers the balance to the
        // listener itself.
        val marketApi = marketApis.get(selectedMarketId)
        marketApi.getBalanceInfo(listener)
    }

    override fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] shopInfo locationCode: $locationCode")
        // Parameter failures are posted to the main looper rather than called inline, so on those
        // paths the listener never runs before getShopInfo returns.
        val handler = Handler(Looper.getMainLooper())
        var postShopInfo: Runnable? = null
        val check = checkParams("shopInfo", listener)
        if (check.isFailure) {
            postShopInfo = Runnable { listener.onIAPShopInfo(check, null, 0) }
        } else if (locationCode.isBlank()) {
            LoggerImpl.e("[HiveIAP] shopInfo locationCode is empty")
            postShopInfo = Runnable {
                listener.onIAPShopInfo(ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPInvalidParamLocationCode,
                    "[HiveIAP] shopInfo need locationCode"
                ), null, 0)
            }
        }
        if (postShopInfo != null) {
            handler.post(postShopInfo)
            return
        }
        // Upper-casing with Locale.US keeps the code independent of the device locale; "lobby"
        // becomes "LOBBY" everywhere.
        val code = locationCode.uppercase(Locale.US)
        // With no active market, the selection dialog runs first. Its success path has already set
        // selectedMarketId, so the posted call reaches the market just chosen.
        if (selectedMarketId == 0) {
            LoggerImpl.d("[HiveIAP] no selected market")
            showMarketSelection(object : IAPMarketInfoListener {
                override fun onIAPMarketInfo(result: ResultAPI, marketList: ArrayList<IAPType>?) {
                    if (result.isSuccess) {
                        handler.post {
                            marketApis.get(selectedMarketId).getShopInfo(code, listener)
                        }
                    } else {
                        LoggerImpl.e("[HiveIAP] shopInfo showPayment failed")
                        handler.post { listener.onIAPShopInfo(result, null, 0) }
                    }
                }
            })
            return
        }
        // With an active market, the request is forwarded directly on the caller's thread.
        marketApis.get(selectedMarketId).getShopInfo(code, listener)
    }

    /**
     * Requests the market list from the server and registers and initializes a back end for each
     * entry. The listener is called once, on the main thread, after every market has answered.
     * Calling this again re-puts entries under the same keys.
     */
    override fun initialize(listener: IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] initialize")
        val handler = Handler(Looper.getMainLooper())
        // Requires either auth module to be ready. Otherwise isInitialized is cleared and a
        // NEED_INITIALIZE result is posted.
        if (AuthImpl.isInitialize() || AuthV4Impl.isSetup) {
            // Called by IAPV2Network.market with the parsed market list and the selection URL. The
            // market list may be null.
            val marketResponseListener: (ResultAPI, Market, ArrayList<MarketInfo>?, String?) -> Unit = { response, market, marketList, url ->
                LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET: $response")
                if (market.response.isSuccess && marketList != null) {
                    val length = marketList.size
                    // With a single market it becomes active directly. A null market type leaves
                    // selectedMarketId unchanged.
                    if (length == 1) {
                        LoggerImpl.i("[HiveIAP] Market list length: $length")
                        val type = marketList[0].marketType
                        if (type != null) {
                            selectedMarketId = type.value
                        }
                    } else {
                        // With several markets, the id that showMarketSelection saved under
                        // iap.selected_market is reused. A missing or non-numeric value becomes 0.
                        val propertyValue = Property.INSTANCE.getValue("iap.selected_market")
                        var propertyMarketId = 0
                        if (!propertyValue.isNullOrBlank()) {
                            propertyMarketId = try {
                                propertyValue.toInt()
                            } catch (e: NumberFormatException) {
                                0
                            }
                        }
                        // Each non-matching entry resets the id to 0 until a match breaks the
                        // loop. With property "3" and list ids [2, 3], the first entry sets 0 and
                        // the second selects 3. If nothing matches, the user must choose through
                        // showMarketSelection.
                        for (marketInfo in marketList) {
                            if (marketInfo.marketType?.value == propertyMarketId) {
                                selectedMarketId = propertyMarketId
                                LoggerImpl.d("[HiveIAP] match with selected market property.")
                                break
                            }
                            selectedMarketId = 0
                        }
                        if (selectedMarketId == 0) {
                            LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                        }
                    }
                    LoggerImpl.i("[HiveIAP] selectedMarket: $selectedMarketId")
                    marketSelectUrl = url
                    LoggerImpl.i("[HiveIAP] marketSelectUrl: $marketSelectUrl")
                    // Collects one answer per market. @Synchronized serializes the counter and
                    // list updates if markets answer on different threads.
                    val marketListener: IAPMarketInfoListener = object : IAPMarketInfoListener {
                        private val collectedTypes = ArrayList<IAPType>()
                        private var responseCount = 0

                        @Synchronized
                        override fun onIAPMarketInfo(result: ResultAPI, supportedTypes: ArrayList<IAPType>?) {
                            LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $supportedTypes")
                            // Every answer counts, success or failure, so completion is reached
                            // once each market has called back once. Only the first type of a
                            // successful answer is kept.
                            responseCount++
                            if (result.isSuccess && supportedTypes != null) {
                                collectedTypes.add(supportedTypes[0])
                            }
                            // Completion is posted to the main thread, so the caller's listener
                            // always runs there.
                            if (responseCount == marketList.size) {
                                handler.post { notifyMarketInitialized(listener) }
                            }
                        }

                        // Zero initialized markets gives a network error and clears isInitialized.
                        // Exactly one makes that market active, overriding the choice made from
                        // the response or property. Several give success with all types and keep
                        // the earlier selection, which may be 0.
                        private fun notifyMarketInitialized(listener: IAPMarketInfoListener) {
                            val marketTypes = ArrayList<IAPType>()
                            val initializedCount = collectedTypes.size
                            if (initializedCount == 0) {
                                isInitialized = false
                                LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                                listener.onIAPMarketInfo(ResultAPI(
                                    ResultAPI.NETWORK,
                                    ResultAPI.Code.IAPNetworkError,
                                    "[HiveIAP] ResponseMarket market initialize error"
                                ), null)
                            } else if (initializedCount == 1) {
                                selectedMarketId = collectedTypes[0].value
                                marketTypes.add(collectedTypes[0])
                                isInitialized = true
                                LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: $selectedMarketId")
                                listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), marketTypes)
                            } else {
                                for (type in collectedTypes) {
                                    marketTypes.add(type)
                                }
                                isInitialized = true
                                LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                                listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), marketTypes)
                            }
                        }

                    }
                    // Each back end is stored in marketApis before its initialize call. This way
                    // lookups by selectedMarketId already find it once initialization finishes.
                    val itr = marketList.iterator()
                    while (itr.hasNext()) {
                        val marketInfo = itr.next()
                        LoggerImpl.i("[HiveIAP] Market: $marketInfo")
                        when (marketInfo.marketType) {
                            IAPType.GOOGLE_PLAYSTORE -> {
                                // apply sets market on the same PlayStore receiver that is then
                                // stored and initialized.
                                val playStore = PlayStore.apply { this.market = marketInfo }
                                marketApis.put(IAPType.GOOGLE_PLAYSTORE.value, playStore)
                                playStore.initialize(marketListener)
                            }
                            IAPType.HIVE_LEBI -> {
                                val lebiStore = LebiStore.apply { this.market = marketInfo }
                                marketApis.put(IAPType.HIVE_LEBI.value, lebiStore)
                                lebiStore.initialize(marketListener)
                            }
                            else -> {
                                val marketTypes = ArrayList<IAPType>()
                                val type = marketInfo.marketType
                                if (type != null) {
                                    marketApis.put(type.value, IAPV2NotSupportMarket)
                                    marketTypes.add(type)
                                }
                                marketListener.onIAPMarketInfo(ResultAPI(
                                    ResultAPI.NOT_SUPPORTED,
                                    ResultAPI.Code.IAPNotSupportedMarket,
                                    "[HiveIAP] initialize not supported market"
                                ), marketTypes)
                            }
                        }
                    }
                } else {
                    // A failed request or a null list clears isInitialized and passes the server
                    // response straight to the listener.
                    isInitialized = false
                    handler.post {
                        LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $response")
                        listener.onIAPMarketInfo(response, null)
                    }
                }
            }
            IAPV2Network.market(marketResponseListener)
            return
        }
        isInitialized = false
        handler.post {
            LoggerImpl.e("[HiveIAP] initialize : need auth initialize")
            listener.onIAPMarketInfo(ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.IAPNotInitialize,
                "[HiveIAP] initialize : need auth initialize"
            ), null)
        }
    }

    /**
     * Forwards to every registered market only after initialization. The base class call runs in
     * every case.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] onActivityResult")
            for (i in 0 until marketApis.size()) {
                val iapAPI: IAPV2BaseMarketAPI? = marketApis.valueAt(i)
                iapAPI?.onActivityResult(activity, requestCode, resultCode, data)
            }
        }
        super.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Destroys every registered back end, then clears the active market and the initialized flag,
     * so the next use needs initialize again. marketSelectUrl is left as it was.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] destroy")
        for (i in 0 until marketApis.size()) {
            val iapAPI: IAPV2BaseMarketAPI? = marketApis.valueAt(i)
            if (iapAPI != null) {
                iapAPI.onDestroy(activity)
            }
        }
        selectedMarketId = 0
        isInitialized = false
        super.onDestroy(activity)
    }

    /**
     * The paused flag is set even when uninitialized. The back ends get onPause only after
     * initialization, and the base class runs last.
     */
    override fun onPause(activity: Activity) {
        paused = true
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] pause")
            for (i in 0 until marketApis.size()) {
                val iapAPI: IAPV2BaseMarketAPI? = marketApis.valueAt(i)
                if (iapAPI != null) {
                    iapAPI.onPause(activity)
                }
            }
        }
        super.onPause(activity)
    }

    /**
     * The base class runs first here, the reverse of onPause.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        paused = false
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] resume")
            for (i in 0 until marketApis.size()) {
                val iapAPI: IAPV2BaseMarketAPI? = marketApis.valueAt(i)
                if (iapAPI != null) {
                    iapAPI.onResume(activity)
                }
            }
        }
    }

    /**
     * Flow: local checks, product lookup, server purchase check, pending-transaction check, then
     * the market's own purchase. Every early failure goes through finishPurchase, so the listener
     * is posted to the main thread.
     */
    override fun purchase(pid: String, listener: PurchaseCallback) {
        LoggerImpl.d("[HiveIAP] purchase pid: $pid, additionalInfo: ${listener.additionalInfo2}")
        val check = checkParams("purchase", listener)
        if (check.isFailure) {
            finishPurchase(check, null, listener)
            return
        }
        if (pid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchase pid is empty")
            finishPurchase(ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPInvalidParamEmptyMarketPID,
                "[HiveIAP] purchase need pid"
            ), null, listener)
            return
        }
        if (selectedMarketId == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            finishPurchase(ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPNotSelectedMarket,
                "[HiveIAP] purchase need initialize, shop or showPayment API"
            ), null, listener)
            return
        }
        // The market reports no product for a pid whose shop info was not loaded, so getShopInfo
        // must run before purchase.
        val iapProduct = marketApis.get(selectedMarketId).getProductInfo(pid)
        if (iapProduct == null) {
            LoggerImpl.e("[HiveIAP] purchase check error: need shop info for pid: $pid")
            finishPurchase(ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPEmptyProduct,
                "[HiveIAP] purchase check error: need shop info for pid: $pid"
            ), null, listener)
            return
        }
        // Body of the server purchase check: the game pid with the price and currency of the
        // looked-up product.
        val json = JSONObject()
        try {
            json.put("pid", pid)
            json.put("price", iapProduct.price)
            json.put("currency", iapProduct.currency)
        } catch (e: JSONException) {
            LoggerImpl.e("[HiveIAP] purchase pid error")
            finishPurchase(ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPPurchaseParamJsonException,
                "[HiveIAP] purchase pid error: $pid"
            ), null, listener)
            return
        }
        val listener2: (ResultAPI, PurchaseCheck) -> Unit = { response, responseVerify ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PURCHASE_CHECK: $response")
            if (responseVerify.response.isSuccess) {
                // selectedMarketId is read when the response arrives. A selection change during
                // the request therefore changes which market is checked and used.
                val marketId = selectedMarketId
                val marketName = MarketInfo.fromMarketId(marketId)
                // The probe has a null market pid, so it matches a stored transaction in the same
                // market with the same game pid. A pending transaction blocks a new purchase with
                // NEED_RESTORE, sending the caller to restore.
                if (TransactionInfo.containsTransaction(marketId, null, pid)) {
                    LoggerImpl.i("[HiveIAP] purchase transaction market id: $marketName")
                    finishPurchase(ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] purchase need restore, market id: $marketName"), null, listener)
                } else {
                    marketApis.get(selectedMarketId).purchase(pid, listener)
                }
            } else {
                LoggerImpl.w("[HiveIAP] REQUEST_PURCHASE_CHECK error: $response")
                finishPurchase(response, null, listener)
            }
        }
        IAPV2Network.purchaseCheck(json, listener2)
    }

    /**
     * Used for failures that happen before the market is involved. The listener gets an IAPReceipt
     * with null product and receipt, and no revenue event is sent because the market product is
     * null.
     */
    fun finishPurchase(result: ResultAPI, product: MarketProduct?, listener: PurchaseCallback) {
        dispatchPurchaseResult(result, product, null, null, listener)
    }

    /**
     * Revenue is sent only for a successful result that has a market product. The listener is
     * always posted to the main looper, whatever thread calls this.
     */
    fun dispatchPurchaseResult(result: ResultAPI, market: MarketProduct?, product: IAPProduct?, receipt: String?, listener: PurchaseCallback) {
        // The two log lines differ only in the ResponsePurchase part: dL shows the product when
        // present, dR always shows the result.
        LoggerImpl.dL("[HiveIAP] onPurchaseFinish \n" + "ResultAPI: " + result + " \n" + "MarketProduct: " + market + " \n" + "ResponsePurchase: " + (product ?: result) + '\n')
        LoggerImpl.dR("[HiveIAP] onPurchaseFinish \n" + "ResultAPI: " + result + " \n" + "MarketProduct: " + market + " \n" + "ResponsePurchase: " + result + '\n')
        if (result.isSuccess && market != null) {
            sendRevenueAnalytics(market)
        }
        Handler(Looper.getMainLooper()).post { listener.deliverReceipt(result, product, receipt) }
    }

    /**
     * Same checks and selected-market guard as getBalanceInfo, but failures are posted through
     * finishRestore.
     */
    override fun restore(listener: RestoreCallback) {
        LoggerImpl.d("[HiveIAP] restore")
        val check = checkParams("restore", listener)
        if (check.isFailure) {
            finishRestore(check, null, listener)
            return
        }
        if (selectedMarketId == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            finishRestore(ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPNotSelectedMarket,
                "[HiveIAP] restore need initialize, shop or showPayment API"
            ), null, listener)
            return
        }
        val marketApi = marketApis.get(selectedMarketId)
        marketApi.restore(listener)
    }

    /**
     * All lists are passed as null, so RestoreCallback delivers an empty receipt list with the
     * failure.
     */
    fun finishRestore(result: ResultAPI, market: ArrayList<MarketProduct>?, listener: RestoreCallback) {
        dispatchRestoreResult(result, market, null, null, null, listener)
    }

    fun dispatchRestoreResult(
        result: ResultAPI,
        marketList: ArrayList<MarketProduct>?,
        productList: ArrayList<IAPProduct>?,
        receiptList: ArrayList<String>?,
        signatureList: ArrayList<String>?,
        listener: RestoreCallback,
    ) {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result")
        // Every restored market product is reported as revenue in one sendRevenueAnalytics call.
        if (result.isSuccess && marketList != null) {
            sendRevenueAnalytics(*marketList.toTypedArray())
        }
        Handler(Looper.getMainLooper()).post { listener.deliverRestoreReceipts(result, marketList, productList, receiptList, signatureList) }
    }

    /**
     * Same check order as getBalanceInfo. Failures are reported inline on the calling thread.
     */
    override fun showCharge(listener: IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] showCharge")
        val check = checkParams("showCharge", listener)
        if (check.isFailure) {
            listener.onIAPBalance(check, 0)
            return
        }
        if (selectedMarketId == 0) {
            LoggerImpl.w("[HiveIAP] showCharge no selected market")
            listener.onIAPBalance(ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPNotSelectedMarket,
                "[HiveIAP] showCharge need initialize, shop or showPayment API"
            ), 0)
            return
        }
        val marketApi = marketApis.get(selectedMarketId)
        marketApi.showCharge(listener)
    }

    /**
     * Resolves the active market, either at once or through a web dialog. The early failures call
     * the listener inline; dialog outcomes are posted to the main thread.
     */
    override fun showMarketSelection(listener: IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] showMarketSelection")
        // A null URL becomes "", so the later blank test covers both cases.
        var url: String = marketSelectUrl ?: ""
        if (!isInitialized) {
            LoggerImpl.e("[HiveIAP] showMarketSelection need initialize")
            listener.onIAPMarketInfo(ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPNotInitialize,
                "[HiveIAP] showMarketSelection need initialize"
            ), null)
        } else {
            var responseResultAPI: ResultAPI? = null
            var responseMarketList: ArrayList<IAPType>? = null
            // An active id that fromMarketId maps succeeds at once without any UI. An id outside 1
            // to 3 falls through to the dialog.
            if (selectedMarketId != 0) {
                LoggerImpl.i("[HiveIAP] showMarketSelection auto selected: $selectedMarketId")
                val list = ArrayList<IAPType>()
                val marketType = MarketInfo.fromMarketId(selectedMarketId)
                if (marketType != null) {
                    list.add(marketType)
                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), list)
                    return
                }
            }
            // A blank URL is tested before the in-progress flag. Both report inline with a null
            // market list.
            if (url.isNullOrBlank()) {
                responseResultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPEmptyMarketURL, "Market selection URL is empty or null")
            } else if (marketSelectionInProgress) {
                responseResultAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressMarketSelection, "ShowPayment is already in progress")
            }
            if (responseResultAPI != null) {
                listener.onIAPMarketInfo(responseResultAPI, responseMarketList)
                return
            }
            // Set before the launch; only the web dialog callback clears it.
            marketSelectionInProgress = true
            val gameLanguage = ConfigurationImpl.hiveLanguage
            val language = Android.language
            val jsonParam = JSONObject()
            try {
                // Blank languages are sent as empty strings. A JSON error only logs, and the
                // dialog still opens with whatever was added.
                jsonParam.put(HiveKeys.KEY_game_language, if (gameLanguage.isNullOrBlank()) "" else gameLanguage)
                jsonParam.put(HiveKeys.KEY_language, if (language.isNullOrBlank()) "" else language)
            } catch (e: JSONException) {
                LoggerImpl.w("[HiveIAP] showPayment create param failed, json exception. : $e")
            }
            val params = jsonParam.toString()
            val handler = Handler(Looper.getMainLooper())
            val intent = Intent().apply {
                putExtra("hive_ui_clear_background", true)
            }
            // Opens over the most recent activity. The dialog is built in onCreate and dismissed
            // in onDestroy unless isCalledFinish is true.
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                lateinit var dialog: IAPWebViewDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    dialog = IAPWebViewDialog(activity, IAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, url, params) { schemeUrl ->
                        marketSelectionInProgress = false
                        if (schemeUrl != null) {
                            try {
                                val uri = Uri.parse(schemeUrl)
                                if ("c2s" == uri.scheme && "marketSelectResult" == uri.host) {
                                    val queryParameterName = uri.getQueryParameter("result")
                                    LoggerImpl.d("[HiveIAP] HiveIAPActivity queryParameterName : $queryParameterName")
                                    val resultAPI: ResultAPI
                                    var marketTypes: IAPType? = null
                                    when {
                                        "apple" == queryParameterName -> {
                                            resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: apple")
                                            marketTypes = IAPType.APPLE_APPSTORE
                                        }
                                        "google" == queryParameterName -> {
                                            resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: google")
                                            marketTypes = IAPType.GOOGLE_PLAYSTORE
                                        }
                                        "lebi" == queryParameterName -> {
                                            // The lebi choice succeeds only with a non-blank
                                            // account uid.
                                            if (!HiveLifecycle.account.uid.isNullOrBlank()) {
                                                resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: lebi")
                                                marketTypes = IAPType.HIVE_LEBI
                                            } else {
                                                // Not logged in: show the Lebi error dialog and report the session error from it
                                                val needLoginResultAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin, "")
                                                // The error dialog's activity is locked to portrait
                                                // or landscape to match the current activity.
                                                val hiveIntent = Intent().apply {
                                                    putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                                                }
                                                HiveUiActivity.launch(HiveActivity.getRecentActivity(), hiveIntent, object : OnActivityLifecycle() {
                                                    lateinit var dialog: LebiStorePurchaseErrorDialog
                                                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                                        super.onCreate(activity, savedInstanceState)
                                                        // Closing the error dialog reports INVALID_SESSION
                                                        // to the listener and finishes its host activity.
                                                        dialog = LebiStorePurchaseErrorDialog(activity) {
                                                            listener.onIAPMarketInfo(needLoginResultAPI, null)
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
                                                })
                                                // Leaves the web dialog callback, so nothing is
                                                // saved as the selection and the only report comes
                                                // from the error dialog.
                                                return@IAPWebViewDialog
                                            }
                                        }
                                        else -> {
                                            // An unknown or missing result value gives
                                            // IAPFailPayment with that value in the message. The
                                            // active market stays unchanged.
                                            resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme fail: $queryParameterName")
                                        }
                                    }
                                    val finalResultAPI = resultAPI
                                    val finalResponseMarketList = ArrayList<IAPType>()
                                    // A successful choice becomes the active market and is saved
                                    // under iap.selected_market, which initialize reads to restore
                                    // it.
                                    if (resultAPI.isSuccess && marketTypes != null) {
                                        finalResponseMarketList.add(marketTypes)
                                        selectedMarketId = finalResponseMarketList[0].value
                                        Property.INSTANCE.setValue("iap.selected_market", selectedMarketId.toString())
                                        Property.INSTANCE.writeProperties()
                                    }
                                    // Success delivers a one-element list; failure delivers null.
                                    handler.post {
                                        if (finalResultAPI.isSuccess) {
                                            listener.onIAPMarketInfo(finalResultAPI, finalResponseMarketList)
                                        } else {
                                            listener.onIAPMarketInfo(finalResultAPI, null)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // URI parsing errors and errors in the branches above are reported
                                // as IAPFailPayment.
                                LoggerImpl.w("[HiveIAP] HiveIAPActivity url scheme error: $e")
                                handler.post { listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme fail: $e"), null) }
                            }
                        } else {
                            // A null scheme URL from the dialog is reported as a failure.
                            handler.post { listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme is null"), null) }
                        }
                    }
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
            return
        }
    }

    /**
     * additionalInfo travels in PurchaseCallback and comes back in the IAPReceipt given to the
     * listener.
     */
    fun purchaseWithReceipt(pid: String, additionalInfo: String?, listener: IAPPurchaseReceiptListener) {
        purchase(pid, PurchaseCallback(additionalInfo, listener))
    }

    fun restoreWithReceipt(listener: IAPRestoreReceiptListener) {
        restore(RestoreCallback(listener))
    }

    /**
     * Pending purchase transactions, persisted as one serialized list under the property
     * iap.purchase_transaction_info. Every accessor reloads from storage when the in-memory list
     * is empty, so an empty list is always re-read before use.
     */
    object TransactionInfo : DataModel() {
        private var transactions: ArrayList<Transaction>
        private fun loadTransactions(): ArrayList<Transaction> {
            // A missing or blank value yields an empty list. A deserialization error also yields
            // an empty list, and the stored value stays until the next save overwrites it.
            val purchaseTransactionInfo = Property.INSTANCE.getValue("iap.purchase_transaction_info")
            if (purchaseTransactionInfo.isNullOrBlank()) {
                transactions = ArrayList<Transaction>()
            } else {
                try {
                    val deserialize = Android.deserialize(purchaseTransactionInfo)
                    transactions = deserialize as ArrayList<Transaction>
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] Transaction load failed. $e")
                    transactions = ArrayList<Transaction>()
                }
            }
            return transactions
        }

        /**
         * The property is written only when serialization returns a non-blank string; otherwise
         * the stored value is left unchanged.
         */
        private fun saveTransactions(): String? {
            val transactionsStr = Android.serialize(transactions)
            if (!transactionsStr.isNullOrBlank()) {
                Property.INSTANCE.setValue("iap.purchase_transaction_info", transactionsStr)
                Property.INSTANCE.writeProperties()
            }
            return transactionsStr
        }

        fun getTransactions(): ArrayList<Transaction> {
            if (transactions.isEmpty()) {
                loadTransactions()
            }
            return transactions
        }

        /**
         * The transaction is appended and saved at once. Equal transactions are not checked for,
         * so duplicates can be stored.
         */
        fun addTransaction(transaction: Transaction) {
            if (transactions.isEmpty()) {
                loadTransactions()
            }
            transactions.add(transaction)
            saveTransactions()
        }

        /**
         * A probe built from the arguments is compared with Transaction.equals. For example, a
         * probe of market 2 and game pid "gem100" matches a stored market 2 entry whose game pid
         * is "gem100", whatever its market pid.
         */
        fun containsTransaction(marketId: Int, marketPid: String?, gamePid: String?): Boolean {
            val transaction = Transaction().apply {
                this.marketId = marketId
                this.marketPid = marketPid
                this.gamePid = gamePid
            }
            if (transactions.isEmpty()) {
                loadTransactions()
            }
            return transactions.contains(transaction)
        }

        /**
         * Removes the first entry equal to the probe. It saves only when something was removed.
         */
        fun removeMatchingTransaction(marketId: Int, marketPid: String?, gamePid: String?) {
            val transaction = Transaction().apply {
                this.marketId = marketId
                this.marketPid = marketPid
                this.gamePid = gamePid
            }
            if (transactions.isEmpty()) {
                loadTransactions()
            }
            if (transactions.remove(transaction)) {
                saveTransactions()
            }
        }

        /**
         * Removal uses Transaction.equals, so an entry with the same market and the same market or
         * game pid is removed even if it is a different object.
         */
        fun removeTransaction(transaction: Transaction?) {
            if (transactions.isEmpty()) {
                loadTransactions()
            }
            if (transactions.remove(transaction)) {
                saveTransactions()
            }
        }

        /**
         * Serializable because the whole list is stored through Android.serialize. receipt,
         * signature, additionalInfo and serverId play no part in equality.
         */
        class Transaction : DataModel(), Serializable {
            var marketId = 0
            var gamePid: String? = null
            var marketPid: String? = null
            var receipt: String? = null
            var signature: String? = null
            var additionalInfo: String? = null
            var serverId: String? = null

            // Same market, and the same market pid or the same game pid
            override fun equals(other: Any?): Boolean {
                if (other !is Transaction) {
                    return false
                }
                return marketId == other.marketId && (marketPid == other.marketPid || gamePid == other.gamePid)
            }

            companion object {
                /**
                 * A fixed serialVersionUID keeps stored lists readable after the class changes.
                 * Changing it makes loadTransactions fall back to an empty list.
                 */
                private const val serialVersionUID = 324897349L
            }
        }

        /**
         * Runs on the first use of TransactionInfo and fills the list from storage.
         */
        init {
            transactions = loadTransactions()
        }
    }

    /**
     * One market entry from the server response. The constructor throws JSONException for blank
     * input, a missing or unmapped market_id, or a missing market_pid_list.
     */
    class MarketInfo @Throws(JSONException::class)
    constructor(jsonMarketInfo: String?) {
        val marketType: IAPType?
        private val marketAppId: String
        val marketPids: ArrayList<String>
        private val originalJson: String?

        @Throws(JSONException::class)
        fun parseMarketPidList(marketPidList: JSONArray?): ArrayList<String> {
            // A missing key arrives here as null from optJSONArray and is rejected. An empty array
            // gives an empty list.
            if (marketPidList == null) {
                throw JSONException("Invalid market pid list")
            }
            val list = marketPidList.length()
            val pids = ArrayList<String>(list)
            var i = 0
            while (i < list) {
                val pid = marketPidList.getString(i)
                pids.add(pid)
                ++i
            }
            return pids
        }

        /**
         * Errors while building the JSON are swallowed, leaving whatever keys were already added.
         * marketId holds the IAPType value, not the number.
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("marketId", marketType)
                json.put("marketAppId", marketAppId)
                json.put("marketPidList", marketPids)
                json.put("originalJson", originalJson)
            } catch (e: JSONException) {
            }
            return json
        }

        override fun toString(): String {
            val stringBuffer = StringBuffer()
            stringBuffer.append("IAPMarket ").append(toJson().toString()).append("\n")
            return stringBuffer.toString()
        }

        companion object MarketIdMapper {
            /**
             * Only ids 1, 2 and 3 map to a type. Any other id yields null, which MarketInfo
             * rejects and showMarketSelection treats as no automatic choice.
             */
            fun fromMarketId(marketId: Int): IAPType? {
                return when (marketId) {
                    1 -> IAPType.APPLE_APPSTORE
                    2 -> IAPType.GOOGLE_PLAYSTORE
                    3 -> IAPType.HIVE_LEBI
                    else -> null
                }
            }
        }

        init {
            // Checked in order: the string, a numeric market_id, its mapping, then the pid list.
            // The first failure throws.
            if (jsonMarketInfo == null || jsonMarketInfo.isBlank()) {
                throw JSONException("jsonMarketInfo is null")
            }
            originalJson = jsonMarketInfo
            val json = JSONObject(originalJson)
            val marketId = json.getInt("market_id")
            marketType = fromMarketId(marketId)
            if (marketType == null) {
                throw JSONException("jsonMarketInfo - market_id is not IAPType")
            }
            // market_app_id is optional; when absent, optString gives "".
            marketAppId = json.optString("market_app_id")
            marketPids = parseMarketPidList(json.optJSONArray("market_pid_list"))
        }
    }

    /**
     * Pairs the game's receipt listener with the additionalInfo passed to purchase. With a null
     * listener, delivery does nothing.
     */
    class PurchaseCallback(val additionalInfo2: String?, private val receiptListener: IAPPurchaseReceiptListener?) {
        fun deliverReceipt(result: ResultAPI, product: IAPProduct?, receipt: String?) {
            val iapReceipt = IAPReceipt(product, receipt, additionalInfo2)
            receiptListener?.onIAPPurchaseReceipt(result, iapReceipt)
        }
    }

    class RestoreCallback(private val listener: IAPRestoreReceiptListener?) {
        /**
         * Builds one IAPReceipt per product by index. The receipt and signature lists must be at
         * least as long as the product list. If any of the three is null, an empty list is
         * delivered.
         */
        fun deliverRestoreReceipts(result: ResultAPI, marketProduct: ArrayList<MarketProduct>?, product: ArrayList<IAPProduct>?, receipt: ArrayList<String>?, signature: ArrayList<String>?) {
            val responseRestore = ArrayList<IAPReceipt>()
            if (product != null && receipt != null && signature != null) {
                var i = 0
                val list = product.size
                while (i < list) {
                    // The third IAPReceipt argument is the signature here, where deliverReceipt
                    // passes additionalInfo2.
                    val iapReceipt = IAPReceipt(product[i], receipt[i], signature[i])
                    responseRestore.add(iapReceipt)
                    ++i
                }
            }
            listener?.onIAPRestoreReceipt(result, responseRestore)
        }
    }
}
