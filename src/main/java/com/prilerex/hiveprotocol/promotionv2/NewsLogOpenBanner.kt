/*
 * Sends the open-banner log request and wraps the reply in NewsLogOpenBannerResponse, which
 * carries only the base result code and message. Reading response before toResponse runs throws.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class NewsLogOpenBanner : PromotionV2() {
    lateinit var response: NewsLogOpenBannerResponse
        private set
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogOpenBanner
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = NewsLogOpenBannerResponse(coreResponse)
    }
    class NewsLogOpenBannerResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {

    }
}
