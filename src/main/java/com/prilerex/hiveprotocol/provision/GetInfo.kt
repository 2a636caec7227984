/*
 * Sends the provision info request with device identifiers, locale, time, mdn and agreement
 * fields. Its response class exposes nothing of its own. Its only work is a side effect: a
 * "mirror" object inside "data" is passed to UrlManager.setMirrorUrl.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetInfo : Provision() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_app_version)
        jsonBody.put(KEY_advertising_id)
        jsonBody.put(KEY_android_id)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_timezone_offset)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_agreement)
        jsonBody.put(KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetInfoResponse(coreResponse)
    }

    /**
     * Assigned in toResponse; reading it earlier throws.
     */
    lateinit var response: GetInfoResponse
        private set


    class GetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        init {
            // Unlike the other provision responses, this runs without an isSuccess check and has
            // no try/catch, so a mirror object is applied whatever the result code is.
            contentJSONObject.optJSONObject("data")?.let {
                it.optJSONObject("mirror")?.let {
                    UrlManager.setMirrorUrl(it)
                }

            }
        }
    }
}
