/*
 * Sends a CPI request in which the top-level body also gets putCI, on top of the user object that
 * PromotionV2 adds, and judges the reply by its result code alone.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.UrlManager

class Cpi : PromotionV2() {
    lateinit var response: CpiResponse
        private set
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.cpi
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = CpiResponse(coreResponse)
    }
    class CpiResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        /**
         * Success here means result code 0, not the 200 that the base class expects.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 0
        }
    }
}
