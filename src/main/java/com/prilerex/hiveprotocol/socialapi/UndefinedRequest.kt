/*
 * Sends the shared social-API body either to a fixed endpoint or to a caller-chosen path under a
 * common prefix, keeping only the common error fields of the reply.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UndefinedRequest : SocialApi() {
    lateinit var response: UndefinedRequestResponse
        private set

    override fun toCoreRequest(): Request {
        // A blank subPath (empty or whitespace only) selects deviceRegistered; otherwise subPath
        // is appended unchanged, so "a/b" gives undefinedRequest + "a/b".
        coreRequest.url = if (subPath.isBlank()) UrlManager.SocialApi.deviceRegistered else UrlManager.SocialApi.undefinedRequest + subPath
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UndefinedRequestResponse(coreResponse)
    }


    class UndefinedRequestResponse(coreResponse: Response) : SocialApiResponse(coreResponse)

}
