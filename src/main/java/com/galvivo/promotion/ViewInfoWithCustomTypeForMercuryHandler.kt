/*
 * Handles an Init reply for the Mercury view request. It runs the same two failure checks as the
 * other Init handlers, each reporting null to an optional PromotionViewInfoWithJSONListener on the
 * invoking thread. On success it passes the reply, token and web view entries, together with
 * mercuryViewID, to PromotionImpl.combineViewInfoForMercury. The resulting JSON is then posted to
 * the main thread with Success and the server's result message.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionNetwork.WebViewInfo

internal class ViewInfoWithCustomTypeForMercuryHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionViewInfoWithJSONListener?,
    private val mercuryViewID: Int) :
    Function3< Init, Int, ArrayList< WebViewInfo >, Unit > {

    override fun invoke(result: Init, token: Int, webViewInfoList: ArrayList< WebViewInfo >) {
        val promotionViewInfoReceivedAPI: ResultAPI

        // A request-level failure is checked first and reported as a network error, so the
        // response check below only sees requests that went through.
        if (result.response.result.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getViewInfoWithCustomTypeForMercuryModule] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.response.result.toString())
            if (null != listener) {
                listener.onReceiveInfo(ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError), null)
            }

            return
        }

        if (result.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::getViewInfoWithCustomTypeForMercuryModule] response failed")
            promotionViewInfoReceivedAPI = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError)
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionViewInfoReceivedAPI.toString())
            if (null != listener) {
                listener.onReceiveInfo(promotionViewInfoReceivedAPI, null)
            }
            return
        }

        LoggerImpl.i(Promotion.TAG, "[Promotion::getViewInfoWithCustomTypeForMercuryModule] success")
        // Unlike the badge and view info handlers, this one uses token, passing it to the combiner
        // along with mercuryViewID. The combiner's result goes to the listener unchanged.
        val resultJson = PromotionImpl.combineViewInfoForMercury(
            true, mercuryViewID, result, token, webViewInfoList)

        promotionViewInfoReceivedAPI = ResultAPI(
            ResultAPI.Code.Success, result.response.resultMessage)
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, promotionViewInfoReceivedAPI.toString())
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (null != listener) {
                listener.onReceiveInfo(promotionViewInfoReceivedAPI, resultJson)
            }
        }
    }
}
