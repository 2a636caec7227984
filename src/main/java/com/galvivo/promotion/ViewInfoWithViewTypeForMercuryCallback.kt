/*
 * Handles the init response for a Mercury view-info request and passes the outcome to an optional
 * listener. A request failure is checked before a response failure, and each returns early with a
 * matching error and null info. On success, the info is built from isForced, mercuryViewID and the
 * response, and the listener is called on the main thread.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

/**
 * Mercury Callback for handling view info with a specified view type
 *
 * [listener] is not guaranteed that sent on main thread
 * Protocol Callback
 */
internal class ViewInfoWithViewTypeForMercuryCallback(
    private val listener: Promotion.PromotionViewInfoWithJSONListener?,
    private val isForced: Boolean,
    private val mercuryViewID: Int
) : Function3<Init, Int, ArrayList<PromotionNetwork.WebViewInfo>, Unit> {

    override fun invoke(
        init: Init,
        viewType: Int,
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    ) {
        // request failure
        if (init.response.result.isFailure) {
            LoggerImpl.i(
                Promotion.TAG,
                "[Promotion::getViewInfoWithViewTypeForMercuryModule] request failed"
            )
            // The error is sent directly, not posted, so this callback runs on whichever thread
            // invoked invoke.
            listener?.onReceiveInfo(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                null
            )
            return
        }

        // response failure
        if (init.response.isFailure) {
            LoggerImpl.i(
                Promotion.TAG,
                "[Promotion::getViewInfoWithViewTypeForMercuryModule] response failed"
            )
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError
            )
            listener?.onReceiveInfo(result, null)
            return
        }

        LoggerImpl.i(
            Promotion.TAG,
            "[Promotion::getViewInfoWithViewTypeForMercuryModule] success"
        )
        // The info is combined on the current thread before posting, so only the listener call
        // moves to the main looper.
        val promotionInfos = PromotionImpl.combineViewInfoForMercury(
            isForced,
            mercuryViewID,
            init,
            viewType,
            webViewInfoList
        )

        val result = ResultAPI(ResultAPI.Code.Success, init.response.resultMessage)
        // The null check on the listener happens inside the posted block, so the combine step and
        // the post still run when no listener is set.
        Handler(Looper.getMainLooper()).post {
            listener?.onReceiveInfo(result, promotionInfos)
        }
    }
}
