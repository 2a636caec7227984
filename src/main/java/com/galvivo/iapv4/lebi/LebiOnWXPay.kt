/*
 * Drives a WeChat payment for a Lebi order: purchaseLebiOnWechat reads the order fields from a
 * URI, builds a PayReq, signs it with HMAC-SHA256 and sends it through a single cached IWXAPI. The
 * outcome comes back later, when the host activity passes its intent to onActivityCreated or
 * onActivityNewIntent, whose handleIntent calls route it to mIWXAPIPayHandler. The listener, order
 * id and svc held in this object are the only link between the request and that later response.
 * Every outcome path clears them through resetOrder. Only one order is tracked at a time, so a
 * second purchase before the response replaces all three.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.wechat.WXPayConstants
import com.galvivo.iapv4.wechat.WXPayUtil
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject
import java.util.TreeMap

object LebiOnWXPay {
    /**
     * Created once by getIWXAPI and reused for every later call, whatever context or app id those
     * calls pass.
     */
    private var mIWXAPI: IWXAPI? = null
    /**
     * Listener, order id and svc for the order in flight: set by purchaseLebiOnWechat, read when a
     * result or failure is reported, then cleared by resetOrder.
     */
    private var mOnWXPayListener: OnWXPayListener? = null
    private var mOrderId: String? = null
    private var mSvc: String? = null

    // Resolved lazily: hive config providers first, then the string resource.
    var wechatAppId : String = ""
        get() {
            // A blank field means not yet resolved, so the lookup repeats on every read until some
            // source yields a non-blank id; after that the stored value is returned directly.
            if (field.isBlank()) {
                val hiveConfigProviders = HiveLifecycle.hiveConfigProviders
                if (hiveConfigProviders != null) {
                    try {
                        hiveConfigProviders.keys().forEach {
                            // Keys are matched by prefix, ignoring case, and if several match, the
                            // last one iterated wins even when its @id is empty. An exception,
                            // such as a matching value that is not a JSON object, stops the scan
                            // and is ignored.
                            if (it.startsWith("wechat", true)) {
                                field = hiveConfigProviders.getJSONObject(it).optString("@id", "") ?: ""
                            }
                        }
                    } catch(ex : Exception) { }
                }

                if (field.isBlank()) {
                    try {
                        // Fallback when no provider gives an id; a missing resource leaves the
                        // field blank, so the next read tries again.
                        field = Resource.getString("wechat_appid") ?: ""
                    } catch(ex: Exception){ }
                }
            }
            return field
        }


    // Resolved lazily: configuration first, then hive config providers, then the string resource.
    var wechatPaymentKey : String = ""
        get() {
            if (field.isBlank()) {
                var paymentKey: String? = Configuration.wechatPaymentKey
                // A blank configured key is treated like a missing one, so the providers and then
                // the wechat_key resource are consulted.
                if ( paymentKey.isNullOrBlank() ) {
                    paymentKey = null
                }
                field = paymentKey ?: ""

                if (field.isBlank()) {
                    val hiveConfigProviders = HiveLifecycle.hiveConfigProviders
                    if (hiveConfigProviders != null) {
                        try {
                            hiveConfigProviders.keys().forEach {
                                if (it.startsWith("wechat", true)) {
                                    // Same last-match-wins rule as the app id lookup, reading
                                    // @paymentKey instead of @id.
                                    field = hiveConfigProviders.getJSONObject(it).optString("@paymentKey", "") ?: ""
                                }
                            }
                        } catch(ex : Exception) { }
                    }
                }

                if (field.isBlank()) {
                    try {
                        field = Resource.getString("wechat_key") ?: ""
                    } catch (ex: Exception) { }
                }
            }
            return field
        }

    interface OnWXPayListener {
        fun onPurchaseSuccess(data: JSONObject?)
        fun onPurchaseFail(data: JSONObject?)
        fun onPurchaseCancel(data: JSONObject?)
    }

    /**
     * With the listener cleared, any later response for the same order reaches no callback,
     * because the handler calls it through ?.
     */
    private fun resetOrder() {
        mOnWXPayListener = null
        mOrderId = null
        mSvc = null
    }

    /**
     * Reports failure with errCode "-1" whatever the real cause, using the order id and svc still
     * stored; the payload is null if building it throws. The order is reset even when listener is
     * null, so this also serves as plain cleanup.
     */
    internal fun callOnPurchaseFailBack(listener: OnWXPayListener?) {
        if (listener != null) {
            var data: JSONObject? = null

            try {
                data = JSONObject()
                data.put("errCode", "-1")
                data.put("appId", wechatAppId)
                data.put("orderId", mOrderId)
                data.put("isSvc", mSvc)
            } catch (e: JSONException) {
                data = null
                e.printStackTrace()
            }

            listener.onPurchaseFail(data)
        }

        resetOrder()
    }

    private val mIWXAPIPayHandler = object : IWXAPIEventHandler {
        override fun onReq(baseReq: BaseReq) {
            LoggerImpl.d("WeChat", "mIXAPIPayHandler : onReq!")
        }

        override fun onResp(baseResp: BaseResp) {
            LoggerImpl.d("WeChat", "mIXAPIPayHandler : onResp!")
            // Any response that is not a PayResp is treated as a failure.
            val resp = if (baseResp is PayResp) baseResp as PayResp else null

            if (resp == null) {
                callOnPurchaseFailBack(mOnWXPayListener)
                return
            }

            LoggerImpl.iL("WeChat", """
                    :: errCode     : ${resp.errCode}
                    :: errStr      : ${resp.errStr}
                    :: transaction : ${resp.transaction}
                    :: openId      : ${resp.openId}  
                """.trimIndent())
            LoggerImpl.iR("WeChat", """:: errCode     :
:: errStr      :
:: transaction :
:: openId      :""")

            var data: JSONObject? = null

            // Only a user cancel and a success get their own callbacks carrying the response
            // fields; every other code takes the generic failure path with errCode "-1".
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    try {
                        data = JSONObject()
                        data.put("errCode", resp.errCode)
                        data.put("errStr", resp.errStr)
                        data.put("transcation", resp.transaction)
                        data.put("openId", resp.openId)
                        data.put("appId", wechatAppId)
                        data.put("orderId", mOrderId)
                        data.put("isSvc", mSvc)
                    } catch (e: Exception) {
                        data = null
                        LoggerImpl.w("WeChat", ":: generating jsonData exception : ")
                        e.printStackTrace()
                    }

                    mOnWXPayListener?.onPurchaseCancel(data)
                    resetOrder()
                }

                BaseResp.ErrCode.ERR_OK -> {
                    try {
                        data = JSONObject()
                        data.put("errCode", resp.errCode)
                        data.put("errStr", resp.errStr)
                        data.put("transcation", resp.transaction)
                        data.put("openId", resp.openId)
                        data.put("appId", wechatAppId)
                        data.put("orderId", mOrderId)
                        data.put("isSvc", mSvc)
                    } catch (e: Exception) {
                        data = null
                        LoggerImpl.w("WeChat", ":: generating jsonData exception : ")
                        e.printStackTrace()
                    }
                    mOnWXPayListener?.onPurchaseSuccess(data)
                    resetOrder()
                }

                else -> callOnPurchaseFailBack(mOnWXPayListener)
            }

        }
    }

    fun purchaseLebiOnWechat(activity: Activity, uri: Uri, listener: OnWXPayListener) {
        mOnWXPayListener = listener
        val partnerId = uri.getQueryParameter("partnerid")
        val prepayId = uri.getQueryParameter("prepay_id")
        val packageValue = uri.getQueryParameter("package")
        // A missing cash or money parameter defaults to "0"; a non-numeric value makes toInt throw
        // out of this method before any listener callback.
        val strCash = uri.getQueryParameter("cash") ?: "0"
        val iCash = strCash.toInt()
        val strMoney = uri.getQueryParameter("money") ?: "0"
        val iMoney = strMoney.toInt()
        val orderId = uri.getQueryParameter("orderid")
        val timeStamp = uri.getQueryParameter("timestamp")
        val sign = uri.getQueryParameter("sign")
        val nonceStr = uri.getQueryParameter("nonce_str")
        val svc = uri.getQueryParameter("svc")

        // Stored before the installed and API-level checks, so every failure callback below can
        // include them.
        mOrderId = orderId
        mSvc = svc

        // If an IWXAPI already exists it is reused, and the wechatAppId passed here only matters
        // when the API is first created.
        val iwxapi = getIWXAPI(activity, wechatAppId)
        if (iwxapi.isWXAppInstalled) {

            val request = PayReq()
            request.appId = wechatAppId

            request.nonceStr = WXPayUtil.generateNonceStr()
            // Prefixes the package value with Sign= unless it already contains it: "WXPay" becomes
            // "Sign=WXPay", while "Sign=WXPay" is kept as is.
            request.packageValue = (if (packageValue?.contains("Sign=") == true) "" else "Sign=") + packageValue
            request.partnerId = partnerId
            request.prepayId = prepayId

            val currentTimestamp = (WXPayUtil.getCurrentTimestamp() + 28800).toString()
            request.timeStamp = currentTimestamp.substring(0, 10)

            val currentTimestampSeconds = WXPayUtil.getCurrentTimestamp()

            val start_out_trade_no = (currentTimestampSeconds + 28800 * 1000).toString()
            val end_out_trade_no = (currentTimestampSeconds + 28800).toString()

            // TreeMap keeps the six keys in ascending order, so the signature input is built in
            // the same field order on every call.
            val signMap = TreeMap<String, String>()
            signMap["appid"] = request.appId
            signMap["noncestr"] = request.nonceStr
            signMap["package"] = request.packageValue
            signMap["partnerid"] = request.partnerId
            signMap["prepayid"] = request.prepayId
            signMap["timestamp"] = request.timeStamp

            var signVal: String? = null
            try {
                // Signed with wechatPaymentKey; any exception reports failure and returns before
                // the request is sent.
                signVal = WXPayUtil.generateSignature(signMap, wechatPaymentKey, WXPayConstants.SignType.HMACSHA256)
                request.sign = signVal
            } catch (e: Exception) {
                e.printStackTrace()
                callOnPurchaseFailBack(mOnWXPayListener)
                return
            }

            LoggerImpl.d("request.checkArgs() : " + request.checkArgs())

            // Minimum WeChat API level that supports payment requests.
            if (iwxapi.getWXAppSupportAPI() >= 570425345) {
                // Set before sendReq; a null order id skips this step.
                if (orderId != null) {
                    WXPayEntryActivity.setOrderId(orderId)
                }

                // A false result from sendReq reports failure at once; when it returns true, the
                // result arrives only later through handleIntent.
                if (iwxapi.sendReq(request) == false) {
                    callOnPurchaseFailBack(mOnWXPayListener)
                }
            } else {
                callOnPurchaseFailBack(mOnWXPayListener)
            }
        } else {
            callOnPurchaseFailBack(mOnWXPayListener)
        }
    }

    /**
     * Feeds the activity's launch intent to handleIntent, which dispatches a WeChat result to
     * mIWXAPIPayHandler; if no API is cached yet, one is created from this activity with
     * wechatAppId registered.
     */
    fun onActivityCreated(activity: Activity) {
        LoggerImpl.d("WeChat", "WeChatImpl : onActivityCreated")
        LoggerImpl.d("WeChat", "mIWXAPI.handleIntent : " + getIWXAPI(activity).handleIntent(activity.intent, mIWXAPIPayHandler))
    }

    fun isWechatAppInstalled(context: Context) : Boolean {
        return getIWXAPI(context, wechatAppId).isWXAppInstalled
    }

    /**
     * Same as onActivityCreated, but for an intent delivered to an existing activity; if no API is
     * cached, one is created from HiveCoreInitProvider.initContext.
     */
    fun onActivityNewIntent(intent: Intent) {
        LoggerImpl.d("WeChat", "WeChatImpl : onActivityNewIntent")
        LoggerImpl.d("WeChat", "mIWXAPI.handleIntent : " + getIWXAPI(null).handleIntent(intent, mIWXAPIPayHandler))
    }

    fun getIWXAPI(activity: Activity?) : IWXAPI {
        return getIWXAPI(activity, null)
    }

    /**
     * Returns the cached API when present. Otherwise it creates one with the given context
     * (HiveCoreInitProvider.initContext when that is null), registers appid (wechatAppId when
     * appid is null) and caches the result.
     */
    fun getIWXAPI(context: Context?, appid: String?): IWXAPI {
        return mIWXAPI ?: run {
            val iwxapi = WXAPIFactory.createWXAPI(context ?: HiveCoreInitProvider.initContext, appid)
            iwxapi.registerApp(appid ?: wechatAppId)
            mIWXAPI = iwxapi
            mIWXAPI!!
        }
    }
}
