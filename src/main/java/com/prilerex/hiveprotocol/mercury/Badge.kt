/*
 * Requests badge data from the Mercury service. The init block adds app, device, user, locale,
 * version and showtype keys to jsonBody. toCoreRequest sets the badge URL before Mercury
 * serializes the body, and toResponse stores a BadgeResponse. BadgeResponse adds nothing, so
 * success is MercuryResponse's error == 0 rule. response is unassigned until toResponse runs.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Badge : Mercury() {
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
