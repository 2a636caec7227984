/*
 * Handles the logVideoClose response by logging only. It writes a warning on failure and a debug
 * message on success, and touches no state.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoClose
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal object LogVideoCloseResultHandler : (VideoClose) -> Unit {
    override fun invoke(videoClose: VideoClose) {
        // 요청 실패
        if (videoClose.response.isFailure) {
            LoggerImpl.w(Promotion.TAG,"[Promotion::logVideoClose] request failed")
            return
        }
        LoggerImpl.d(Promotion.TAG,"[Promotion::logVideoClose] success")

    }
}
