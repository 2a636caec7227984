/*
 * Sends the agreement request through the encrypted active-user flow, and exposes the parsed reply
 * as response once toResponse has run.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Agreement: ActiveUser() {
    class AgreementResponse(coreResponse: Response): ActiveUserResponse(coreResponse)

    /**
     * Reading this before toResponse throws, because it is lateinit.
     */
    lateinit var response: AgreementResponse
        private set

    /**
     * Adds the fields this call sends to the body that ActiveUser later serializes and encrypts.
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_agreement)
        this.jsonBody.put(HiveKeys.KEY_agreement_ex)
        this.jsonBody.put(HiveKeys.KEY_agreement_version)
        this.jsonBody.put(HiveKeys.KEY_api)
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_appversion)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_hive_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_server_id)
        this.jsonBody.put(HiveKeys.KEY_timezone)
    }

    /**
     * The URL must be set before super.toCoreRequest, which encrypts the body and finishes the
     * request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.agreement
        return super.toCoreRequest()
    }

    /**
     * AgreementResponse adds no fields, so errno and error carry the whole result.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementResponse(coreResponse)
    }
}
