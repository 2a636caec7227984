/*
 * Sends the ad push and night push settings together with app, device and vid keys, and its reply
 * carries nothing beyond the errno and error that PushResponse parses.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AgreeV1Set : Push() {

    lateinit var response: AgreeV1SetResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
        // These two keys are what separate this body from AgreeV1Get's, which sends only the first
        // three.
        jsonBody.put(HiveKeys.KEY_ad_push)
        jsonBody.put(HiveKeys.KEY_night_push)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.agreeV1Set
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Push.toResponse does nothing, so the outcome comes entirely from PushResponse, where
        // success means errno == 0.
        response = AgreeV1SetResponse(coreResponse)
    }

    class AgreeV1SetResponse(coreResponse: Response) : Push.PushResponse(coreResponse)
}
