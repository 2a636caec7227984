package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Badge : Mercury() {
    init {
        put(this.jsonBody, HiveKeys.KEY_appid)
        put(this.jsonBody, HiveKeys.KEY_did)
        put(this.jsonBody, HiveKeys.KEY_mac)
        put(this.jsonBody, HiveKeys.KEY_vid)
        put(this.jsonBody, HiveKeys.KEY_uid)
        put(this.jsonBody, HiveKeys.KEY_lan)
        put(this.jsonBody, HiveKeys.KEY_con)
        put(this.jsonBody, HiveKeys.KEY_devicetype)
        put(this.jsonBody, HiveKeys.KEY_appver)
        put(this.jsonBody, HiveKeys.KEY_osver)
        put(this.jsonBody, HiveKeys.KEY_libver)
        put(this.jsonBody, HiveKeys.KEY_showtype)
    }

    lateinit var response : BadgeResponse
        private set

    override fun toCoreRequest(): Request {
        this.coreRequest.url = UrlManager.Mercury.badge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = BadgeResponse(coreResponse)
    }

    class BadgeResponse(coreResponse: Response): MercuryResponse(coreResponse) {}
}
