/*
 * Sends the video-close report to the videoClose URL. The PromotionV2 base finishes the request
 * and handles the reply. VideoCloseResponse adds no fields, and response exists only after
 * toResponse runs.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Reports a closed promotion video with its pid, close type, message and runtime.
 */
class VideoClose : PromotionV2() {
    lateinit var response: VideoCloseResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.videoClose
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = VideoCloseResponse(coreResponse)
    }

    class VideoCloseResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse)
}
