/*
 * Calls one social API endpoint and wraps the reply in a response type that adds no fields beyond
 * SocialApiResponse.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class DeviceRegistered : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    lateinit var response: DeviceRegisteredResponse
        private set

    /**
     * The base toResponse runs first, then the same core response is wrapped in the typed
     * response.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = DeviceRegisteredResponse(coreResponse)
    }

    class DeviceRegisteredResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
