/*
 * Sends the review-button report to the reviewClick URL. The PromotionV2 base finishes the request
 * and handles the reply. ReviewClickResponse adds no fields of its own, and response is set only
 * once toResponse has run.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Reports which review button the user chose; the caller puts it in the promotion object.
 */
class ReviewClick : PromotionV2() {
    lateinit var response: ReviewClickResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.reviewClick
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = ReviewClickResponse(coreResponse)
    }

    class ReviewClickResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse)
}
