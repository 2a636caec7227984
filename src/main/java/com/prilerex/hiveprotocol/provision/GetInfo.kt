package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetInfo : Provision() {
    init {
        put(jsonBody, KEY_appid)
        put(jsonBody, KEY_app_version)
        put(jsonBody, KEY_advertising_id)
        put(jsonBody, KEY_android_id)
        put(jsonBody, KEY_country)
        put(jsonBody, KEY_language)
        put(jsonBody, KEY_game_language)
        put(jsonBody, KEY_did)
        put(jsonBody, KEY_mdn)
        put(jsonBody, KEY_timezone_offset)
        put(jsonBody, KEY_timestamp)
        put(jsonBody, KEY_agreement)
        put(jsonBody, KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetInfoResponse(coreResponse)
    }

    lateinit var response: GetInfoResponse
        private set


    class GetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        init {
            // Unlike the other provision responses, this runs without an isSuccess check, so a
            // mirror object in any reply updates the URLs.
            contentJSONObject.optJSONObject("data")?.let {
                it.optJSONObject("mirror")?.let {
                    // Changes UrlManager for the whole process, so later requests in every
                    // protocol class may be routed to the mirror.
                    UrlManager.setMirrorUrl(it)
                }

            }
        }
    }
}
