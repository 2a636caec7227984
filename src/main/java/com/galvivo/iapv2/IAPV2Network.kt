/*
 * Builds and sends the in-app purchase server requests for market lookup, shop, purchase and
 * purchase check, and turns their replies into a ResultAPI plus parsed models for the caller.
 * Every request first gets the shared app, device and account fields from setBasePostBody, then
 * any caller-supplied keys, then is sent through Protocol. The asynchronous calls parse the reply
 * inside the response block and post the callback to the main looper, while purchaseSync blocks
 * and calls back on its own thread. A parsing failure replaces the server result with
 * IAPV4ResponseError; otherwise toResultAPI maps the server's result code.
 */
package com.galvivo.iapv2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv2.IapV2
import com.prilerex.hiveprotocol.iapv2.Market
import com.prilerex.hiveprotocol.iapv2.Purchase
import com.prilerex.hiveprotocol.iapv2.PurchaseCheck
import com.prilerex.hiveprotocol.iapv2.Shop
import com.galvivo.Configuration
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.ArrayList
import java.util.Random
import kotlin.concurrent.thread
import org.json.JSONObject
import unnamed.IAPV2Impl

object IAPV2Network {

    /**
     * Each value string is written into the request's api parameter by setBasePostBody, which is
     * how one body layout serves several server calls; purchase and purchaseSync both send
     * REQUEST_PURCHASE.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_SHOP("shop"),
        REQUEST_SHOP_BADGE("shop_badge"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_PURCHASE_CHECK("purchase_check")
    }

    /**
     * Checks on a new worker thread whether the Play Store package is installed and, if it is,
     * whether Play services report themselves available. The result lambda runs on that worker
     * thread, not on the caller's thread, so whatever it does also runs off the main thread.
     */
    private fun checkGoogleService(context: Context, result: (serviceAvailable: Boolean) -> Unit) {
        LoggerImpl.d("[HiveIAPNetwork] checkGoogleService")

        val t = thread(start = false) {
            val pm: PackageManager = context.packageManager
            try {
                // Only whether this call throws NameNotFoundException matters, and the returned
                // package info is ignored. A missing store package reports false without ever
                // asking Play services.
                pm.getPackageInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                result(false)
                return@thread
            }

            val serviceAvailable = Android.isGooglePlayServicesAvailable(context)
            LoggerImpl.d("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $serviceAvailable")
            result(serviceAvailable)
        }

        t.start()
    }

    /**
     * Maps the server's iapV2Result code to a ResultAPI. 0 is success, and a fixed set of codes
     * each get their own category and code. -1 becomes a NETWORK failure whose message comes from
     * result.message instead of iapV2ResultMsg. Any other code becomes RESPONSE_FAIL with
     * IAPServerDefaultError. For example, a result of 1000008 yields BLACKLIST with IAPBlockedUser
     * and the server's message.
     */
    internal fun IapV2.IapV2Response.toResultAPI(): ResultAPI {
        val error: ResultAPI
        when (iapV2Result) {
            0 -> error = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, iapV2ResultMsg)
            1000516 -> error = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPAppleReceiptNotConnected,
                iapV2ResultMsg
            )
            1000515 -> error = ResultAPI(
                ResultAPI.DUPLICATED_PROMOTION_CODE,
                ResultAPI.Code.IAPPromoCodeAlreadyUsed,
                iapV2ResultMsg
            )
            1000514 -> error = ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeNotMatchMarketPID,
                iapV2ResultMsg
            )
            1000513 -> error = ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeMatchMultiMarketPID,
                iapV2ResultMsg
            )
            1000519 -> error =
                ResultAPI(ResultAPI.ITEM_PENDING, ResultAPI.Code.IAPPlayStorePending, iapV2ResultMsg)
            1000008 -> error =
                ResultAPI(ResultAPI.BLACKLIST, ResultAPI.Code.IAPBlockedUser, iapV2ResultMsg)
            -1 -> error =
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPNetworkError, result.message)
            else -> error = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPServerDefaultError,
                iapV2ResultMsg
            )
        }
        return error
    }

    /**
     * Writes the fields every IAP request shares into postBody and returns the same object, so
     * callers may ignore the return value. The device id and the current account are read at call
     * time, so the body carries whatever account state HiveLifecycle holds at that moment.
     */
    fun setBasePostBody(postBody: Protocol<*>, requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.d("[HiveIAPNetwork] basePostBody")

        val did = Property.INSTANCE.getValue(AuthKeys.DID)
        val auth = HiveLifecycle.account

        postBody.setParam(HiveKeys.KEY_api, requestCmd.value)
        // A selected market id of 0 is sent as JSON null and any other id as its number; the
        // getter is read twice, once for the test and once for the value.
        postBody.setParam(
            HiveKeys.KEY_market_id,
            if (IAPV2Impl.getSelectedMarketId() == 0) JSONObject.NULL else IAPV2Impl.getSelectedMarketId()
        )

        postBody.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        postBody.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        postBody.setParam(HiveKeys.KEY_did, did)
        postBody.setParam(HiveKeys.KEY_country, Android.country)

        postBody.setParam(HiveKeys.KEY_vid_type, auth.vidType)
        postBody.setParam(HiveKeys.KEY_vid, auth.vid)
        postBody.setParam(HiveKeys.KEY_uid, auth.uid)
        postBody.setParam(HiveKeys.KEY_vid_sessionkey, auth.accessToken)
        postBody.setParam(HiveKeys.KEY_uid_sessionkey, auth.uidSession)

        postBody.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        postBody.setParam(HiveKeys.KEY_os_version, Android.OSVersion)
        postBody.setParam(HiveKeys.KEY_os_api_level, Android.OSVersionCode)
        // api_ver is fixed at 1 for every request built here.
        postBody.setParam(HiveKeys.KEY_api_ver, 1)

        return postBody
    }

    /**
     * Asks the server which markets this app may use. The body is built and sent only after
     * checkGoogleService answers, so that work happens on its worker thread. The request reports
     * the Play availability flag and a fixed false for the iOS flag, and the callback receives the
     * parsed market list and selection URL on the main thread.
     */
    internal fun market(
        callback: (
            result: ResultAPI,
            response: Market,
            marketList: ArrayList<IAPV2Impl.MarketInfo>?,
            marketSelectUrl: String?
        ) -> Unit
    ) {
        val postBody = Protocol<Market>()
        val mainHandler = Handler(Looper.getMainLooper())
        val context = Configuration.context
        // The tag only labels this call's log line; nextInt(99999) gives 0 through 99998, so two
        // calls can share a tag.
        val tag = Random().nextInt(99999)

        checkGoogleService(context) { serviceAvailable ->

            LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")
            setBasePostBody(postBody, REQUEST_NETWORK_API.REQUEST_MARKET)
            postBody.setParam(HiveKeys.KEY_google_service_available, serviceAvailable)
            postBody.setParam(HiveKeys.KEY_ios_service_available, false)

            postBody.request { response ->
                var error: ResultAPI? = null
                var marketList: ArrayList<IAPV2Impl.MarketInfo>? = null
                var marketSelectUrl: String? = null

                // When the transport response fails, nothing is parsed: error, the list and the
                // URL all stay null, and toResultAPI alone decides the result.
                if (response.response.isSuccess) {
                    try {
                        val array =
                            response.response.contentJSONObject.optJSONArray("market_list")
                        // A missing market_list key is an error, but an empty array is not: it
                        // yields an empty list, and the result still comes from toResultAPI. Each
                        // element is handed to MarketInfo as its JSON text.
                        if (array != null) {
                            marketList = ArrayList()
                            var i = 0
                            val length: Int = array.length()
                            // The length check guards the do-while, which would otherwise read
                            // index 0 of an empty array and throw.
                            if (length > 0) do {
                                val obj = array.getJSONObject(i);
                                marketList.add(IAPV2Impl.MarketInfo(obj.toString()))
                            } while (++i < length)
                        } else {
                            error = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4EmptyMarketList,
                                "market list is empty"
                            )
                        }

                        // This runs even when market_list was missing. optString does not return
                        // null, so after a parse that reaches this line the URL is a non-null
                        // string even when the key is absent.
                        marketSelectUrl =
                            response.response.contentJSONObject.optString("market_select_url")

                    } catch (e: Exception) {
                        // If an element throws midway through the loop, marketList keeps the
                        // entries added so far, and that partial list still reaches the callback
                        // together with IAPV4ResponseError.
                        val errorMsg =
                            "create ResponseMarket Exception: $e, \noriginal: ${response.response}"
                        LoggerImpl.w(errorMsg)
                        error = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMsg)
                    }
                }

                // An error set during parsing takes precedence over the server's own result code;
                // otherwise the code is mapped by toResultAPI.
                mainHandler.post {
                    callback(
                        error ?: response.response.toResultAPI(),
                        response,
                        marketList,
                        marketSelectUrl
                    )
                }
            }
        }
    }

    /**
     * Requests shop details. Every key of jsonObj is copied as-is into the body after the base
     * fields, which is how callers supply shop-specific parameters; a null jsonObj sends only the
     * base fields.
     */
    internal fun shop(
        jsonObj: JSONObject?,
        callback: (result: ResultAPI, response: Shop, shop: IAP.IAPShop?) -> Unit
    ) {
        val postBody = Protocol<Shop>()
        val mainHandler = Handler(Looper.getMainLooper())
        val tag = Random().nextInt(99999)

        LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")
        setBasePostBody(postBody, REQUEST_NETWORK_API.REQUEST_SHOP)
        if (jsonObj != null) {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                postBody.setParam(key, jsonObj.opt(key))
            }
        }

        postBody.request { response ->
            var error: ResultAPI? = null
            var shop: IAP.IAPShop? = null

            if (response.response.isSuccess) {
                try {
                    val shopObj = response.response.contentJSONObject.optJSONObject("shop")
                    // A missing shop object is reported as RESPONSE_FAIL with IAPNetworkError and
                    // a null shop, even though the transport succeeded.
                    shop = when (shopObj) {
                        null -> {
                            error = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPNetworkError,
                                "shop info is empty"
                            )
                            null
                        }
                        else -> IAP.IAPShop(shopObj.toString())
                    }
                } catch (e: Exception) {
                    val errorMsg = "create ResponseShop Exception: $e, \noriginal: ${response.response}"
                    LoggerImpl.w(errorMsg)
                    error = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMsg)
                }
            }

            mainHandler.post {
                callback(error ?: response.response.toResultAPI(), response, shop)
            }
        }
    }

    /**
     * Sends a purchase request built from the keys in jsonObj. On the main thread it reports the
     * returned product, the transaction id and whether the transaction may be finished.
     */
    internal fun purchase(
        jsonObj: JSONObject?,
        callback: (
            result: ResultAPI,
            response: Purchase,
            product: IAP.IAPProduct?,
            iapTransactionId: String?,
            isTransactionFinish: Boolean
        ) -> Unit
    ) {
        val postBody = Protocol<Purchase>()
        val mainHandler = Handler(Looper.getMainLooper())
        val tag = Random().nextInt(99999)

        LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")
        setBasePostBody(postBody, REQUEST_NETWORK_API.REQUEST_PURCHASE)
        if (jsonObj != null) {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                postBody.setParam(key, jsonObj.opt(key))
            }
        }

        postBody.request { response ->
            var error: ResultAPI? = null
            var product: IAP.IAPProduct? = null
            var iapTransactionId: String? = null
            var isTransactionFinish = false

            if (response.response.isSuccess) {
                try {
                    val productObj = response.response.contentJSONObject.optJSONObject("product")
                    product = when (productObj) {
                        // A missing product object is not an error here: product is just null, and
                        // the result comes from the server code.
                        null -> null
                        else -> IAP.IAPProduct(productObj.toString())
                    }

                    iapTransactionId = response.response.contentJSONObject.optString("hiveiap_transaction_id")
                    // isTransactionFinish is true when is_restore is exactly N or the server
                    // result is 0. For example, is_restore Y with result 1000519 gives false,
                    // while is_restore Y with result 0 gives true; a failed transport leaves it
                    // false.
                    isTransactionFinish = response.response.contentJSONObject.optString("is_restore") == "N" || response.response.iapV2Result == 0
                } catch (e: Exception) {
                    val errorMsg = "create ResponsePurchase Exception: $e, \noriginal: ${response.response}"
                    LoggerImpl.w(errorMsg)
                    error = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMsg)
                }
            }

            mainHandler.post {
                callback(
                    error ?: response.response.toResultAPI(),
                    response,
                    product,
                    iapTransactionId,
                    isTransactionFinish
                )
            }
        }
    }

    /**
     * Unlike the other asynchronous calls, purchaseCheck parses no content and does not test
     * isSuccess, so its result always comes straight from toResultAPI, delivered on the main
     * thread.
     */
    internal fun purchaseCheck(
        jsonObj: JSONObject?,
        callback: (result: ResultAPI, response: PurchaseCheck) -> Unit
    ) {
        val postBody = Protocol<PurchaseCheck>()
        val mainHandler = Handler(Looper.getMainLooper())
        val tag = Random().nextInt(99999)

        LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")
        setBasePostBody(postBody, REQUEST_NETWORK_API.REQUEST_PURCHASE_CHECK)
        if (jsonObj != null) {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                postBody.setParam(key, jsonObj.opt(key))
            }
        }

        postBody.request { response ->
            mainHandler.post {
                callback(response.response.toResultAPI(), response)
            }
        }
    }

    /**
     * Builds the same body and parses the same fields as purchase, but the request holds the
     * calling thread for the whole round trip. Its parsing matches purchase step for step, so a
     * change to one must be mirrored in the other to keep both callbacks consistent.
     */
    internal fun purchaseSync(
        jsonObj: JSONObject?,
        callback: (
            result: ResultAPI,
            response: Purchase,
            product: IAP.IAPProduct?,
            iapTransactionId: String?,
            isTransactionFinish: Boolean
        ) -> Unit
    ) {
        val postBody = Protocol<Purchase>()
        val mainHandler = Handler(Looper.getMainLooper())
        val tag = Random().nextInt(99999)

        LoggerImpl.d("[HiveIAPNetwork] [$tag] internalRequestNetwork")

        setBasePostBody(postBody, REQUEST_NETWORK_API.REQUEST_PURCHASE)
        if (jsonObj != null) {
            val iterator = jsonObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                postBody.setParam(key, jsonObj.opt(key))
            }
        }

        // Blocking request; the callback runs on the calling thread
        val response = postBody.request() as Purchase
        var error: ResultAPI? = null
        var product: IAP.IAPProduct? = null
        var iapTransactionId: String? = null
        var isTransactionFinish = false

        // The same rules as in purchase apply here: a missing product gives null without an error,
        // and a parse exception turns the result into IAPV4ResponseError.
        if (response.response.isSuccess) {
            try {
                val productObj = response.response.contentJSONObject.optJSONObject("product")
                product = when (productObj) {
                    null -> null
                    else -> IAP.IAPProduct(productObj.toString())
                }

                iapTransactionId = response.response.contentJSONObject.optString("hiveiap_transaction_id")
                isTransactionFinish = response.response.contentJSONObject.optString("is_restore") == "N" || response.response.iapV2Result == 0
            } catch (e: Exception) {
                val errorMsg = "create ResponsePurchase Exception: $e, \noriginal: ${response.response}"
                LoggerImpl.w(errorMsg)
                error = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMsg)
            }
        }

        // The callback is called directly rather than posted through a Handler, so it runs on
        // whichever thread called purchaseSync.
        callback(
            error ?: response.response.toResultAPI(),
            response,
            product,
            iapTransactionId,
            isTransactionFinish
        )
    }
}
