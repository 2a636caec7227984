/*
 * Turns an Init reply and its web view entries into PromotionViewInfo items for an optional
 * PromotionViewInfoListener. Each item pairs an entry's url with a JSON post body. A request
 * failure gives a network error and a response failure gives a server response error. Both report
 * null and call the listener directly on the invoking thread. On success the items are built in
 * entry order and posted to the main thread with Success and the server's result message.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionNetwork.WebViewInfo
import org.json.JSONObject

internal class ViewInfoHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionViewInfoListener?) :
    Function3< Init, Int, ArrayList< WebViewInfo >, Unit > {

    override fun invoke(result: Init, token: Int, webViewInfoList: ArrayList< WebViewInfo >) {
        val promotionViewInfoReceivedAPI: ResultAPI

        if (result.response.result.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getViewInfo] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.response.result.toString())
            if (null != listener) {
                listener.onReceiveInfo(ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError), null)
            }
            return
        }

        if (result.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getViewInfo] response failed")
            promotionViewInfoReceivedAPI = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError)
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionViewInfoReceivedAPI.toString())
            if (null != listener) {
                listener.onReceiveInfo(promotionViewInfoReceivedAPI, null)
            }
            return
        }

        LoggerImpl.i(Promotion.TAG, "[Promotion::getViewInfo] success")
        val viewInfoList = ArrayList< Promotion.PromotionViewInfo >()
        for (webViewInfo in webViewInfoList) {
            // Each entry gets its own promotion object holding the content key, pid and web view
            // type, with forced always set to "on".
            val promotionObject = JSONObject()
            promotionObject.put(
                HiveKeys.KEY_content_key,
                webViewInfo.contentKey)
            promotionObject.put(
                HiveKeys.KEY_pid,
                webViewInfo.pid)
            promotionObject.put(
                HiveKeys.KEY_type_webview,
                webViewInfo.typeWebView)
            promotionObject.put(
                HiveKeys.KEY_forced,
                "on")

            // A fresh JSONObject per entry receives the common fields from
            // PromotionNetwork.putPromotionBasePostData, and the promotion object is nested under
            // KEY_promotion. The whole body is converted to a string, so the listener receives
            // text rather than these objects.
            val promotionCommonData = PromotionNetwork.putPromotionBasePostData(JSONObject())
            promotionCommonData.put(
                HiveKeys.KEY_promotion,
                promotionObject)

            viewInfoList.add(
                Promotion.PromotionViewInfo(
                    webViewInfo.url,
                    promotionCommonData.toString()))
        }
        // An empty webViewInfoList still reports Success, with an empty list.
        promotionViewInfoReceivedAPI = ResultAPI(
            ResultAPI.Code.Success,
            result.response.resultMessage)
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionViewInfoReceivedAPI.toString())
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (null != listener) {
                listener.onReceiveInfo(promotionViewInfoReceivedAPI, viewInfoList)
            }
        }
    }
}
