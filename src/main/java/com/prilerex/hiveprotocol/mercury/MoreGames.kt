/*
 * Requests the more-games listing from Mercury. Unlike Badge and Init, it sends the mq_-prefixed
 * keys, including an app version code and an orient key. The URL is set before
 * Mercury.toCoreRequest serializes jsonBody. toResponse stores a MoreGamesResponse, which relies
 * entirely on MercuryResponse parsing and its error == 0 rule. Reading response before toResponse
 * throws.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGames : Mercury() {
    init {
        this.jsonBody.put(HiveKeys.KEY_mq_appid)
        this.jsonBody.put(HiveKeys.KEY_mq_did)
        this.jsonBody.put(HiveKeys.KEY_mq_mac)
        this.jsonBody.put(HiveKeys.KEY_mq_vid)
        this.jsonBody.put(HiveKeys.KEY_mq_uid)
        this.jsonBody.put(HiveKeys.KEY_mq_lan)
        this.jsonBody.put(HiveKeys.KEY_mq_con)
        this.jsonBody.put(HiveKeys.KEY_mq_devicetype)
        this.jsonBody.put(HiveKeys.KEY_mq_appver)
        this.jsonBody.put(HiveKeys.KEY_mq_appvercode)
        this.jsonBody.put(HiveKeys.KEY_mq_osver)
        this.jsonBody.put(HiveKeys.KEY_mq_libver)
        this.jsonBody.put(HiveKeys.KEY_mq_orient)
    }

    lateinit var response : MoreGamesResponse
        private set

    override fun toCoreRequest(): Request {
        this.coreRequest.url = UrlManager.Mercury.moreGames
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = MoreGamesResponse(coreResponse)
    }

    class MoreGamesResponse(coreResponse: Response): MercuryResponse(coreResponse) {}
}
