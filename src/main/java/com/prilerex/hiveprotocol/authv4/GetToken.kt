/*
 * Calls the AuthV4 getToken endpoint with app, device, locale and player keys; toResponse stores a
 * plain AuthV4Response, so the reply adds no parsed fields of its own.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GetToken : AuthV4() {
    /**
     * Uninitialized until toResponse runs.
     */
    lateinit var response: GetTokenResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        // These ten keys are the same, in the same order, as in GetUid; only the URL differs
        // between the two calls.
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getToken
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            GetTokenResponse(
                coreResponse
            )
    }

     class GetTokenResponse(coreResponse: Response) :
        AuthV4Response(coreResponse)


}
