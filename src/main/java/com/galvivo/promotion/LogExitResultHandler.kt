/*
 * Handles the logExit response by logging only. It writes a warning if the request failed and an
 * info message if it succeeded.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

/**
 * PromotionImpl.logExit() 응답 콜백
 */
internal object LogExitResultHandler : (MoreGamesClick) -> Unit {
    override fun invoke(exit: MoreGamesClick) {
        // 요청 실패
        if (exit.response.isFailure) {
            LoggerImpl.w(Promotion.TAG,"[Promotion::logExit] request failed")
            return
        }
        LoggerImpl.i(Promotion.TAG,"[Promotion::logExit] success")

    }
}
