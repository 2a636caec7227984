/*
 * Calls one social API endpoint by pointing the shared coreRequest at its URL and letting the
 * SocialApi base build the request and parse the reply, which is then exposed as a typed response.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class AcaLoginPlayGamesService : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginPlayGamesService
        return super.toCoreRequest()
    }

    /**
     * Lateinit, so reading it before toResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: AcaLoginPlayGamesServiceResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = AcaLoginPlayGamesServiceResponse(coreResponse)
    }

    class AcaLoginPlayGamesServiceResponse(coreResponse: Response) :
            SocialApiResponse(coreResponse)
}
