/*
 * Sends the Mercury init call. Its key set is Badge's plus advertising id, ad-tracking limit flag,
 * width, height, act and additionalInfo. toCoreRequest sets the init URL and then defers to
 * Mercury for plain UTF-8 JSON serialization. toResponse wraps the reply in InitResponse, whose
 * success flag is error == 0.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Init : Mercury() {
    init {
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_mac)
        this.jsonBody.put(HiveKeys.KEY_vid)
        this.jsonBody.put(HiveKeys.KEY_uid)
        this.jsonBody.put(HiveKeys.KEY_lan)
        this.jsonBody.put(HiveKeys.KEY_con)
        this.jsonBody.put(HiveKeys.KEY_devicetype)
        this.jsonBody.put(HiveKeys.KEY_appver)
        this.jsonBody.put(HiveKeys.KEY_osver)
        this.jsonBody.put(HiveKeys.KEY_libver)
        this.jsonBody.put(HiveKeys.KEY_showtype)
        this.jsonBody.put(HiveKeys.KEY_advertising_id)
        this.jsonBody.put(HiveKeys.KEY_is_limit_ad_tracking)
        this.jsonBody.put(HiveKeys.KEY_width)
        this.jsonBody.put(HiveKeys.KEY_height)
        this.jsonBody.put(HiveKeys.KEY_act)
        this.jsonBody.put(HiveKeys.KEY_additionalInfo)
    }

    lateinit var response : InitResponse
        private set

    /**
     * The URL has to be in place before super.toCoreRequest builds the request from coreRequest.
     */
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
