/*
 * Requests UrlManager.ActiveUser.getConfig with the body keys listed in init, which add
 * appversion, timestamp and timezone_offset to the agreement key set. GetConfigResponse adds no
 * fields of its own, so callers read results through what ActiveUserResponse exposes.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GetConfig : ActiveUser() {

    /**
     * Set only by toResponse; reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetConfigResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
    }

    override fun toCoreRequest(): Request {
        // The endpoint is placed on coreRequest before super.toCoreRequest() builds the request.
        coreRequest.url = UrlManager.ActiveUser.getConfig
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetConfigResponse(coreResponse)
    }

    class GetConfigResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
}
