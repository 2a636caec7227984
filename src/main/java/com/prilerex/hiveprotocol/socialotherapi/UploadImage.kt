/*
 * Sends the image upload call: toCoreRequest sets its URL before SocialOtherApi builds the body,
 * and toResponse wraps the reply in UploadImagedResponse.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UploadImage : SocialOtherApi() {

    class UploadImagedResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse) {
    }

    /**
     * Reading this before toResponse has run throws, since it is lateinit.
     */
    lateinit var response: UploadImagedResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.uploadImage
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = UploadImagedResponse(coreResponse)
    }
}
