package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Agreement: ActiveUser() {
    class AgreementResponse(coreResponse: Response): ActiveUserResponse(coreResponse)

    lateinit var response: AgreementResponse
        private set

    init {
        put(this.jsonBody, HiveKeys.KEY_agreement)
        put(this.jsonBody, HiveKeys.KEY_agreement_ex)
        put(this.jsonBody, HiveKeys.KEY_agreement_version)
        put(this.jsonBody, HiveKeys.KEY_api)
        put(this.jsonBody, HiveKeys.KEY_appid)
        put(this.jsonBody, HiveKeys.KEY_appversion)
        put(this.jsonBody, HiveKeys.KEY_country)
        put(this.jsonBody, HiveKeys.KEY_did)
        put(this.jsonBody, HiveKeys.KEY_game_language)
        put(this.jsonBody, HiveKeys.KEY_hive_country)
        put(this.jsonBody, HiveKeys.KEY_language)
        put(this.jsonBody, HiveKeys.KEY_platform)
        put(this.jsonBody, HiveKeys.KEY_server_id)
        put(this.jsonBody, HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.agreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementResponse(coreResponse)
    }
}
