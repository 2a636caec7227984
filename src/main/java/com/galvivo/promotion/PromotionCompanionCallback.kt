/*
 * Runs with the result of the companion init request. It maps the outcome to a ResultAPI, reports
 * a COMPANION engagement end that carries the cid, and then resumes event handling.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList
import org.json.JSONObject

/**
 * Callback invoker for companion api
 *
 * Protocol Callback
 */
internal class PromotionCompanionCallback(private val cid: String) :
    Function3<Init, Int, ArrayList<PromotionNetwork.WebViewInfo>, Unit> {
    override fun invoke(
        init: Init,
        viewType: Int,
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    ) {
        // The order matters: success is tested first, then a failed request. Anything else counts
        // as a server-side failure and carries the server's result message.
        val result = when {
            init.response.isSuccess -> {
                LoggerImpl.i(Promotion.TAG, "[apiInit/userengagement_companion] response success")
                ResultAPI()
            }
            init.response.result.isFailure -> {
                LoggerImpl.w(Promotion.TAG, "[apiInit/userengagement_companion] request failed")
                // A network error uses the text of the whole init object as its message.
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError,
                    init.toString()
                )
            }
            else -> {
                LoggerImpl.w(Promotion.TAG, "[apiInit/userengagement_companion] response failed")
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    init.response.resultMessage
                )
            }
        }
        val eventResultJsonData = JSONObject()
        try {
            eventResultJsonData.putCheck("cid", cid)
        } catch (ignored: Exception) {
        }
        // viewType and webViewInfoList are not used here; only the mapped result and the cid are
        // reported.
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.COMPANION, eventResultJsonData)
        PromotionImpl.handleEvents()
    }
}
