/*
 * Builds the AuthV4 blacklist request and holds its reply. The init block registers the body keys,
 * and toCoreRequest points the shared coreRequest at the blacklist endpoint before the base class
 * finishes the request. After the call, toResponse wraps the reply in a BlacklistResponse, which
 * adds no fields to the base response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Blacklist: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.blacklist
        return super.toCoreRequest()
    }

    /**
     * This property is unset until toResponse runs, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: BlacklistResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlacklistResponse(coreResponse)
    }

    class BlacklistResponse(coreResponse: Response): AuthV4Response(coreResponse) {
    }
}
