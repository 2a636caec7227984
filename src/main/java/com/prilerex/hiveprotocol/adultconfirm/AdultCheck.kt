/*
 * Builds the adult-check request and keeps its reply. The init block lists the body keys,
 * including both the uid and vid session keys. toCoreRequest sets the adult-check URL before
 * AdultConfirm serialises the body. toResponse runs the empty base handling, then stores an
 * AdultCheckResponse, whose success depends only on the result field.
 */
package com.prilerex.hiveprotocol.adultconfirm

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AdultCheck: AdultConfirm() {

    /**
     * It is lateinit and set only in toResponse, so it must not be read before a reply is handled.
     */
    lateinit var response: AdultCheckResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_world)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.adultCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }

    class AdultCheckResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse)

}
