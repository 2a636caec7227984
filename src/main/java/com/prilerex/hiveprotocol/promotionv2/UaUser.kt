/*
 * Sends the invitation user report to the uaUser URL. The PromotionV2 base finishes the request
 * and handles the reply. UaUserResponse adds no fields, and response exists only after toResponse
 * runs.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Reports the app invitation user of this account.
 */
class UaUser : PromotionV2() {
    lateinit var response: UaUserResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.uaUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = UaUserResponse(coreResponse)
    }

    class UaUserResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse)
}
