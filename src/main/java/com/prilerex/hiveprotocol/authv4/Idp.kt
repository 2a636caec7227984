/*
 * Calls the AuthV4 idp endpoint with device, locale and agreement keys, without player_id. On
 * success IdpResponse keeps the data array and reads policy.age_gate_u13, writing the flag both to
 * its own field and to Configuration.ageGateU13, so this reply changes shared configuration state.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Idp : AuthV4() {
    lateinit var response: IdpResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.idp
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            IdpResponse(coreResponse)
    }

    class IdpResponse(coreResponse: Response) :
        AuthV4Response(coreResponse) {
        var data: JSONArray? = null
        var ageGateU13 = false

        init {
            // On a failed reply neither data nor Configuration.ageGateU13 is touched.
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    val tmpPolicy = contentJSONObject.optJSONObject("policy")
                    // Falls back to false when policy is missing, not an object, or lacks
                    // age_gate_u13; that false is still written to Configuration, replacing any
                    // earlier true.
                    ageGateU13 = tmpPolicy?.optBoolean("age_gate_u13", false) ?: false
                    Configuration.ageGateU13 = ageGateU13
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // set error
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
