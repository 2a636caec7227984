/*
 * Sends the video-end report to the videoEnd URL. The PromotionV2 base finishes the request and
 * handles the reply. VideoEndResponse adds no fields, and response exists only after toResponse
 * runs.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Reports a promotion video that played to its end.
 */
class VideoEnd : PromotionV2() {
    lateinit var response: VideoEndResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoEnd
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = VideoEndResponse(coreResponse)
    }

    class VideoEndResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse)
}
