/*
 * Reports a more-games button click. The button type entry is added to the body at construction,
 * and the reply carries only the base result code and message.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGamesClick : PromotionV2() {
    lateinit var response: MoreGamesClickResponse
        private set
    init {
        jsonBody.put(HiveKeys.KEY_type_button)
    }
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.moreGamesClick
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = MoreGamesClickResponse(coreResponse)
    }
    /**
     * This callback hands back the whole request, so the receiver reads the parsed result through
     * its response property.
     */
    interface OnResponse{
        fun onResponse(moreGamesClick: MoreGamesClick)
    }
    class MoreGamesClickResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {

    }
}
