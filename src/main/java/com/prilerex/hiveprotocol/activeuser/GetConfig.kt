package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * Same request body as GetAgreement plus appversion, timestamp and timezone_offset; the response
 * adds nothing beyond the ActiveUserResponse base.
 */
class GetConfig : ActiveUser() {

    lateinit var response: GetConfigResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_agreement_sms)
        getJsonBody().put(HiveKeys.KEY_agreement_version)
        getJsonBody().put(HiveKeys.KEY_api)
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_appversion)
        getJsonBody().put(HiveKeys.KEY_country)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_hive_country)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_mdn)
        getJsonBody().put(HiveKeys.KEY_platform)
        getJsonBody().put(HiveKeys.KEY_server_id)
        getJsonBody().put(HiveKeys.KEY_timestamp)
        getJsonBody().put(HiveKeys.KEY_timezone)
        getJsonBody().put(HiveKeys.KEY_timezone_offset)
    }

    override fun toCoreRequest(): Request {
        // The URL must be set before super.toCoreRequest() builds the request from the core
        // request.
        getCoreRequest().setUrl(UrlManager.ActiveUser.getGetConfig())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetConfigResponse(coreResponse)
    }

    class GetConfigResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
