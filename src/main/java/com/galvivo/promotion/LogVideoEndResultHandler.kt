/*
 * Handles the logVideoEnd response by logging only. It warns on failure and writes a debug message
 * on success, with no other effect.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoEnd
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal object LogVideoEndResultHandler : (VideoEnd) -> Unit {
    override fun invoke(videoEnd: VideoEnd) {
        // 요청 실패
        if (videoEnd.response.isFailure) {
            LoggerImpl.w(Promotion.TAG,"[Promotion::logVideoEnd] request failed")
            return
        }
        LoggerImpl.d(Promotion.TAG,"[Promotion::logVideoEnd] success")

    }
}
