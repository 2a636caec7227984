/*
 * Sends the save-data upload call: the URL is set first, SocialOtherApi then builds the body, and
 * the reply is wrapped so callers read error_code and error_msg.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SaveDataUpload : SocialOtherApi() {

    class SaveDataUploadResponse(coreResponse: Response) : SocialOtherApiResponse(coreResponse) {
    }

    /**
     * Reading this before toResponse has run throws, since it is lateinit.
     */
    lateinit var response: SaveDataUploadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataUpload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = SaveDataUploadResponse(coreResponse)
    }
}
