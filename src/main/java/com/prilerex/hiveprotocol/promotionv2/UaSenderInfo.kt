/*
 * Requests the inviting sender from the uaSenderInfo URL. The PromotionV2 base finishes the
 * request and handles the reply. UaSenderInfoResponse adds no fields, and response exists only
 * after toResponse runs.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Gets the app invitation sender of this receiver.
 */
class UaSenderInfo : PromotionV2() {
    lateinit var response: UaSenderInfoResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.uaSenderInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = UaSenderInfoResponse(coreResponse)
    }

    class UaSenderInfoResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse)
}
