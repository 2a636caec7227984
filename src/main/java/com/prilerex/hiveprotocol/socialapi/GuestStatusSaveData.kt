/*
 * Calls one social API endpoint about guest save data and wraps the reply in a response type with
 * no fields of its own.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GuestStatusSaveData : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestStatusSaveData
        return super.toCoreRequest()
    }

    lateinit var response: GuestStatusSaveDataResponse
        private set

    /**
     * The base toResponse runs before the typed wrapper is built from the same core response.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestStatusSaveDataResponse(coreResponse)
    }

    class GuestStatusSaveDataResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}
