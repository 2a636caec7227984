/*
 * Calls one social API endpoint with no extra body fields or parsing. The request URL is set here,
 * the SocialApi base finishes the request, and the reply is wrapped in a typed response.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class AcaLoginPlayGamesServiceSet : SocialApi() {

    override fun toCoreRequest(): Request {
        // The URL is set before super.toCoreRequest() runs, so the base call works on a request
        // that already carries this endpoint.
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesServiceSet
        return super.toCoreRequest()
    }

    lateinit var response: AcaLoginPlayGamesServiceSetResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = AcaLoginPlayGamesServiceSetResponse(coreResponse)
    }

    class AcaLoginPlayGamesServiceSetResponse(coreResponse: Response) :
            SocialApiResponse(coreResponse)
}
