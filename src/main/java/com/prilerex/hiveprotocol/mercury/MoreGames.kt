package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGames : Mercury() {
    init {
        put(this.jsonBody, HiveKeys.KEY_mq_appid)
        put(this.jsonBody, HiveKeys.KEY_mq_did)
        put(this.jsonBody, HiveKeys.KEY_mq_mac)
        put(this.jsonBody, HiveKeys.KEY_mq_vid)
        put(this.jsonBody, HiveKeys.KEY_mq_uid)
        put(this.jsonBody, HiveKeys.KEY_mq_lan)
        put(this.jsonBody, HiveKeys.KEY_mq_con)
        put(this.jsonBody, HiveKeys.KEY_mq_devicetype)
        put(this.jsonBody, HiveKeys.KEY_mq_appver)
        put(this.jsonBody, HiveKeys.KEY_mq_appvercode)
        put(this.jsonBody, HiveKeys.KEY_mq_osver)
        put(this.jsonBody, HiveKeys.KEY_mq_libver)
        put(this.jsonBody, HiveKeys.KEY_mq_orient)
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
