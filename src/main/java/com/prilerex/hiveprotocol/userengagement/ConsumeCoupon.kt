/*
 * Builds the coupon-consumption request: toCoreRequest sets the URL and JSON content type before
 * the parent encodes the body, and toResponse wraps the reply in ConsumeCouponResponse.
 */
package com.prilerex.hiveprotocol.userengagement

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class ConsumeCoupon : UserEngagement() {

    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response:ConsumeCouponResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.UserEngagement.consumeCoupon
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        this.response = ConsumeCouponResponse(coreResponse)
    }

    class ConsumeCouponResponse (
            coreResponse:Response
    ) : UserEngagement.UserEngagementResponse(coreResponse)
    {

    }
}
