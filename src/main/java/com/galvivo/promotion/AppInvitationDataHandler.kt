/*
 * Turns a UaUser reply and the parsed invitation data into a ResultAPI, then passes both to the
 * AppInvitationDataListener. The listener is called on whatever thread invokes this function. A
 * failed response becomes a network error carrying the response text. Otherwise the result is
 * Success with the server's result message.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaUser
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class AppInvitationDataHandler(
    private val apiName: String,
    private val listener: Promotion.AppInvitationDataListener) :
    Function2< UaUser, Promotion.AppInvitationData?, Unit > {

    override fun invoke(resultData: UaUser, appInvitationData: Promotion.AppInvitationData?) {
        val resultAPI: ResultAPI

        if (resultData.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion] request failed")
            resultAPI = ResultAPI(
                ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError,
                resultData.response.toString()
            )

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, resultAPI.toString())
            // On failure the data is dropped, so the listener gets null even when
            // appInvitationData was supplied.
            listener.onAppInvitationData(resultAPI, null)
        } else {
            LoggerImpl.i(
                Promotion.TAG,
                "[getAppInvitationData] acquisition network success"
            )

            resultAPI = ResultAPI(ResultAPI.Code.Success, resultData.response.resultMessage)
            LoggerImpl.dL(
                Promotion.TAG,
                "[getAppInvitationData] result : $resultAPI, AppInvitationData : $appInvitationData"
            )

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, resultAPI.toString())
            // On success appInvitationData is forwarded as given, so it may still be null.
            listener.onAppInvitationData(resultAPI, appInvitationData)
        }
    }
}
