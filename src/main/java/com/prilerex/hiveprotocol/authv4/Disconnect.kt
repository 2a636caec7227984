/*
 * Sends the AuthV4 disconnect call, which names an IdP by idp_id and idp_user_id alongside the
 * player, device and locale fields; toCoreRequest targets UrlManager.AuthV4.disconnect and
 * toResponse keeps a plain AuthV4Response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Disconnect : AuthV4() {
    /**
     * Readable only after toResponse has run.
     */
    lateinit var response: DisconnectResponse
        private set

    /**
     * This key list matches GetIdpUid exactly, in the same order; the two calls differ only in URL
     * and in how the reply is parsed.
     */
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
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.disconnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            DisconnectResponse(
                coreResponse
            )
    }

    class DisconnectResponse(coreResponse: Response) :
        AuthV4Response(coreResponse)
}
