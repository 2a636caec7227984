package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Init : Mercury() {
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
        put(this.jsonBody, HiveKeys.KEY_advertising_id)
        put(this.jsonBody, HiveKeys.KEY_is_limit_ad_tracking)
        put(this.jsonBody, HiveKeys.KEY_width)
        put(this.jsonBody, HiveKeys.KEY_height)
        put(this.jsonBody, HiveKeys.KEY_act)
        put(this.jsonBody, HiveKeys.KEY_additionalInfo)
    }

    lateinit var response : InitResponse
        private set

    override fun toCoreRequest(): Request {
        this.coreRequest.url = UrlManager.Mercury.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response): MercuryResponse(coreResponse) {}
}
