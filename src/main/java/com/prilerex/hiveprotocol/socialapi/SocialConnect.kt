/*
 * Sends the shared social-API body to the socialConnect URL and wraps the reply so that only the
 * common error fields are parsed.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SocialConnect : SocialApi() {
    lateinit var response: SocialConnectResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.socialConnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response is lateinit, so reading it before toResponse runs throws.
        response = SocialConnectResponse(coreResponse)
    }

    class SocialConnectResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
    }
}
