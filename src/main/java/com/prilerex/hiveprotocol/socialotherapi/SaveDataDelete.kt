/*
 * Sends the save-data delete call: toCoreRequest sets its URL before SocialOtherApi builds the
 * headers and body, and toResponse wraps the reply in SaveDataDeleteResponse.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SaveDataDelete : SocialOtherApi() {

    class SaveDataDeleteResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse) {
    }

    /**
     * Reading this before toResponse has run throws, since it is lateinit.
     */
    lateinit var response: SaveDataDeleteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = SaveDataDeleteResponse(coreResponse)
    }
}
