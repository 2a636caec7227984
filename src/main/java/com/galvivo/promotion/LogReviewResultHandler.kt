/*
 * Handles the logReview response by logging only. It writes a warning on failure and an info
 * message on success, with no other effect.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.ReviewClick
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal object LogReviewResultHandler : (ReviewClick) -> Unit {
    override fun invoke(review: ReviewClick) {
        // 요청 실패
        if (review.response.isFailure) {
            LoggerImpl.w(Promotion.TAG,"[Promotion::logReview] request failed")
            return
        }
        LoggerImpl.i(Promotion.TAG,"[Promotion::logReview] success")

    }
}
