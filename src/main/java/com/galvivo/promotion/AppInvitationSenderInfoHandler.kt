/*
 * Converts a UaSenderInfo reply and the parsed sender info into a ResultAPI for the
 * AppInvitationSenderInfoListener. It logs the callback on both paths and calls the listener
 * directly on the thread that invokes it.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class AppInvitationSenderInfoHandler(
    private val apiName: String,
    private val listener: Promotion.AppInvitationSenderInfoListener) :
    Function2< UaSenderInfo, Promotion.AppInvitationSenderInfo?, Unit > {

    override fun invoke(senderInfo: UaSenderInfo, appInvitationSenderInfo: Promotion.AppInvitationSenderInfo?) {
        val resultAPI: ResultAPI

        if (senderInfo.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[getAppInvitationSenderInfo] request failed")
            // A failure here is reported as a server response error (RESPONSE_FAIL), with the
            // response text as the message, rather than as the network error that
            // AppInvitationDataHandler uses.
            resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionServerResponseError,
                senderInfo.response.toString())

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, resultAPI.toString())
            // Unlike the invitation data handler, the failure path passes appInvitationSenderInfo
            // through unchanged, so it can be non-null alongside a failure result.
            listener.onAppInvitationSenderInfo(resultAPI, appInvitationSenderInfo)
        } else {
            LoggerImpl.i(Promotion.TAG, "[getAppInvitationSenderInfo] acquisition network success")
            // On success the server's result message becomes the ResultAPI message.
            resultAPI = ResultAPI(ResultAPI.Code.Success, senderInfo.response.resultMessage)
            LoggerImpl.dL(Promotion.TAG,"[getAppInvitationSenderInfo] result : $resultAPI, AppInvitationSenderInfo : $appInvitationSenderInfo")

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, resultAPI.toString())
            listener.onAppInvitationSenderInfo(resultAPI, appInvitationSenderInfo)
        }
    }
}
