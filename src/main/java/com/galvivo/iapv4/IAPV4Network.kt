/*
 * Sends the in-app purchase requests for market, product, purchase stages and signature to the
 * server through Protocol objects, and turns the responses into ResultAPI values or plain strings.
 * Each request first goes through setBasePostBody, which adds the API name plus app, device,
 * market and account fields. Caller-supplied JSON keys are added after that. market, product and
 * signature parse the response JSON and post their callback to the main looper. purchase has no
 * callback: it either records revenue analytics or hands the raw request to IAPV4LogSender.
 */
package com.galvivo.iapv4

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv4.IapV4
import com.prilerex.hiveprotocol.iapv4.Market
import com.prilerex.hiveprotocol.iapv4.Product
import com.prilerex.hiveprotocol.iapv4.Purchase
import com.prilerex.hiveprotocol.iapv4.Signature
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.iapv4.IAPV4Impl.IAPV4Market
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.Random

object IAPV4Network {
    /**
     * Each constant's value is written as KEY_api by setBasePostBody, so it picks which server API
     * a request hits.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_PRODUCT("product"),
        REQUEST_PRE_PURCHASE("pre-purchase"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_POST_PURCHASE("post-purchase"),
        REQUEST_SIGNATURE("signature")
    }

    /**
     * On a successful response with a market_list, result stays null and the callback gets
     * ret.toResultAPI(). A missing market_list gives IAPV4EmptyMarketList, and a parse exception
     * gives IAPV4ResponseError. On a failed response, marketList and marketSelectUrl stay null.
     */
    fun market(pidType: String,
               callback: (result: ResultAPI, respMarket: Market, marketList: ArrayList<IAPV4Market>?, marketSelectUrl: String?) -> Unit) {

        val req = Protocol { Market() }
        val handler = Handler(Looper.getMainLooper())
        val ctx = HiveCoreInitProvider.initContext
        // sequence only tags the log line; it is a random number from 0 to 99998, so two requests
        // can share one.
        val sequence = Random().nextInt(99999)
        // The request is built and sent inside this callback, which runs on the worker thread
        // started by checkGoogleService, not on the caller's thread.
        ctx.checkGoogleService { gsAvailable ->
            LoggerImpl.i("[HiveIAPNetwork] [$sequence] internalRequestNetwork")
            req.setBasePostBody(REQUEST_NETWORK_API.REQUEST_MARKET)
            req.setParam(HiveKeys.KEY_market_pid_type, pidType)
            req.setParam(HiveKeys.KEY_google_service_available, gsAvailable)
            req.setParam(HiveKeys.KEY_ios_service_available, false)
            req.request {
                val ret = it.response
                var result: ResultAPI? = null
                var marketSelectUrl: String? = null
                var marketList: ArrayList<IAPV4Market>? = null
                if (ret.isSuccess) {
                    try {
                        val marketArr = ret.contentJSONObject.optJSONArray("market_list")
                        if (marketArr != null) {
                            marketList = ArrayList()
                            for (i in 0 until marketArr.length()) {
                                val iapV4Market = IAPV4Market(marketArr.getJSONObject(i).toString())
                                // The ONESTORE license key is read from the top level of the
                                // response and copied onto every ONESTORE entry; other market
                                // types get none.
                                if (iapV4Market.iapType == IAPV4.IAPV4Type.ONESTORE) {
                                    iapV4Market.licenseKey = ret.contentJSONObject.optString("onestore_license_key")
                                }
                                marketList.add(iapV4Market)
                            }
                        } else {
                            result = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4EmptyMarketList,
                                "market list is empty"
                            )
                        }
                        // This also runs when market_list is absent. optString yields an empty
                        // string rather than null for a missing key, so marketSelectUrl is
                        // non-null whenever parsing reaches this line.
                        marketSelectUrl = ret.contentJSONObject.optString("market_select_url")
                    } catch (e: Exception) {
                        val resultMsg = "create ResponseMarket Exception: $e, \noriginal: $ret"
                        LoggerImpl.w(resultMsg)
                        result = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4ResponseError,
                            resultMsg
                        )
                    }
                }
                // Posting to the main looper means the callback always runs on the UI thread,
                // whatever thread delivered the response.
                handler.post {
                    callback(
                        result ?: ret.toResultAPI(),
                        it,
                        marketList,
                        marketSelectUrl
                    )
                }
            }
        }
    }

    /**
     * Entries that fail to parse are logged and skipped instead of failing the whole call. For
     * example, with three entries of which one is malformed, the callback gets two products and a
     * success result. If every entry fails, the list is empty and the result is
     * IAPV4EmptyProductList.
     */
    fun product(
        pidType: String,
        jsonObj: JSONObject?,
        callback: (result: ResultAPI, respProduct: Product, productList: ArrayList<IAPV4Product>?) -> Unit
    ) {
        val req = Protocol { Product() }
        val handler = Handler(Looper.getMainLooper())
        val sequence = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$sequence] internalRequestNetwork")
        req.setBasePostBody(REQUEST_NETWORK_API.REQUEST_PRODUCT)
        req.setParam(HiveKeys.KEY_market_pid_type, pidType)
        // When jsonObj is null, only the base body fields are sent.
        jsonObj?.let {
            for (key in it.keys()) {
                req.setParam(key, it.opt(key))
            }
        }
        req.request {
            val ret = it.response
            var result: ResultAPI? = null
            var productList: ArrayList<IAPV4Product>? = null
            if (ret.isSuccess) {
                try {
                    val productArr = ret.contentJSONObject.optJSONArray("product_list")
                    if (productArr != null) {
                        productList = ArrayList()
                        for (i in 0 until productArr.length()) {
                            runCatching {
                                IAPV4Product(productArr.getJSONObject(i).toString())
                            }.onFailure { e ->
                                LoggerImpl.e("create IAPV4Product Exception: $e")
                            }.onSuccess { product ->
                                productList.add(product)
                            }
                        }
                        // An array that is present but yields no products is reported the same way
                        // as a missing array.
                        if (productList.isEmpty()) {
                            result = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4EmptyProductList,
                                "product info is empty"
                            )
                        }
                    } else {
                        result = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4EmptyProductList,
                            "product info is empty"
                        )
                    }
                } catch (e: Exception) {
                    val resultMsg = "create ResponseProduct Exception: $e, \noriginal: $ret"
                    LoggerImpl.w(resultMsg)
                    result = ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.IAPV4ResponseError,
                        resultMsg
                    )
                }
            }
            handler.post {
                callback(
                    result ?: ret.toResultAPI(),
                    it,
                    productList
                )
            }
        }
    }

    /**
     * Fire-and-forget: no callback is given, and the outcome is decided by sendAnalyticsRevenue.
     */
    fun purchase(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, iapV4Receipt: IAPV4Receipt? = null) {
        val req = Protocol { Purchase() }
        req.setBasePostBody(requestCmd)
        jsonObj?.let {
            for (key in it.keys()) {
                req.setParam(key, it.opt(key))
            }
        }
        req.request {
            // A revenue record is built only for the post-purchase step and only when a receipt is
            // given; every other call passes null.
            val analyticsRevenue = if (iapV4Receipt != null && requestCmd == REQUEST_NETWORK_API.REQUEST_POST_PURCHASE) {
                IAPV4Impl.createAnalyticsRevenue(iapV4Receipt)
            } else null
            // For example, result 0 with a revenue record sends the revenue event and queues
            // nothing. Result 1000512 queues nothing and sends no event. Any other code, such as
            // -1, passes the request URL and body to IAPV4LogSender. An exception from offer is
            // only logged.
            if (sendAnalyticsRevenue(it.response.iapV4Result, analyticsRevenue).not()) {
                try {
                    IAPV4LogSender.offer(it.coreRequest.url, String(it.coreRequest.body), analyticsRevenue)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAPNetwork] $requestCmd Exception: $e")
                }
            }
        }
    }

    // Returns false when the purchase log has to be handed to IAPV4LogSender.
    internal fun sendAnalyticsRevenue(iapV4Result: Int, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue?): Boolean {
        LoggerImpl.dL("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: $analyticsRevenue")
        LoggerImpl.dR("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: ")
        // Codes 0, 1000503 and 1000512 count as handled. Only code 0 with a non-null revenue
        // record sends a revenue event.
        return when (iapV4Result) {
            0, 1000503, 1000512 -> {
                if (iapV4Result == 0 && analyticsRevenue != null) {
                    AnalyticsImpl.sendRevenueEvent(analyticsRevenue)
                }
                true
            }
            else -> false
        }
    }

    /**
     * The callback gets null when the response is not a success or parsing throws. It gets an
     * empty string when the response lacks a signature key.
     */
    fun signature(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, callback: (signature: String?) -> Unit) {
        val req = Protocol { Signature() }
        val handler = Handler(Looper.getMainLooper())
        req.setBasePostBody(requestCmd)
        jsonObj?.let {
            for (key in it.keys()) {
                req.setParam(key, it.opt(key))
            }
        }
        req.request {
            val ret = it.response
            var signature: String? = null
            if (ret.isSuccess) {
                try {
                    signature = ret.contentJSONObject.optString("signature")
                } catch (e: Exception) {
                    val resultMsg = "create ResponseSignature Exception: $e, \noriginal: $ret"
                    LoggerImpl.w(resultMsg)
                }
            }
            handler.post { callback(signature) }
        }
    }

    /**
     * This is called first on every request, before the caller's own keys are added.
     */
    private fun Protocol<*>.setBasePostBody(requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.i("[HiveIAPNetwork] basePostBody")
        val oldDid = HiveLifecycle.account.did
        val sessionKeyManager = HiveLifecycle.account
        setParam(HiveKeys.KEY_api, requestCmd.value)
        // A selectedMarket of 0 is sent as JSON null instead of the number 0.
        setParam(HiveKeys.KEY_market_id, if (IAPV4Impl.selectedMarket == 0) JSONObject.NULL else IAPV4Impl.selectedMarket)
        setParam(HiveKeys.KEY_appid, Configuration.appId)
        setParam(HiveKeys.KEY_appversion, Android.appVersion)
        setParam(HiveKeys.KEY_did, oldDid)
        setParam(HiveKeys.KEY_country, Android.country)
        setParam(HiveKeys.KEY_vid_type, sessionKeyManager.vidType)
        setParam(HiveKeys.KEY_vid, sessionKeyManager.vid)
        // When vid is blank but uid is present, KEY_vid is set again, this time to uid. For
        // example, vid "" and uid "123" lead to a second setParam of KEY_vid with "123".
        if (sessionKeyManager.vid.isNullOrBlank() && sessionKeyManager.uid.isNullOrBlank().not()) {
            setParam(HiveKeys.KEY_vid, sessionKeyManager.uid)
        }
        setParam(HiveKeys.KEY_uid, sessionKeyManager.uid)
        setParam(HiveKeys.KEY_vid_sessionkey, sessionKeyManager.accessToken)
        setParam(HiveKeys.KEY_uid_sessionkey, sessionKeyManager.uidSession)
        setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        setParam(HiveKeys.KEY_os_version, Android.OSVersion)
        setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
        // The API version is fixed at 2 for every request.
        setParam(HiveKeys.KEY_api_ver, 2)
        return this
    }

    /**
     * The callback runs on the new background thread, not on the main thread. A device without the
     * com.android.vending package reports false without checking Play services.
     */
    private fun Context.checkGoogleService(callback: (Boolean) -> Unit) {
        LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")
        Thread {
            val pm = packageManager
            try {
                pm.getPackageInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                callback(false)
                return@Thread
            }
            val isAvailGS = Android.isGooglePlayServicesAvailable(this@checkGoogleService)
            LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isAvailGS")
            callback(isAvailGS)
        }.start()
    }

    /**
     * -1 maps to a network error carrying the transport message, and 0 maps to success. Any other
     * code, including 1000503, becomes IAPV4ServerResponseError with the server's message.
     */
    private fun IapV4.IapV4Response.toResultAPI(): ResultAPI {
        return when (this.iapV4Result) {
            -1 -> {
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4NetworkError, this.result.message)
            }
            0 -> {
                ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, this.iapV4ResultMsg)
            }
            else -> {
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ServerResponseError, this.iapV4ResultMsg)
            }
        }
    }
}
