/*
 * Builds the active-user referrer request and holds its parsed reply. The init block lists the
 * keys put into jsonBody. toCoreRequest points coreRequest at the referrer URL before the
 * superclass returns the request. toResponse lets the superclass handle the reply, then wraps it
 * in ReferrerResponse.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Referrer: ActiveUser() {

    /**
     * Set only by toResponse; because it is lateinit, reading it earlier throws.
     */
    lateinit var response: ReferrerResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_referrer)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.referrer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ReferrerResponse(coreResponse)
    }

    class ReferrerResponse(coreResponse: Response): ActiveUserResponse(coreResponse)
}
