/*
 * Builds the AuthV4 signIn request from app, device, OS, locale and agreement keys and parses the
 * reply. toCoreRequest assigns the URL to the inherited coreRequest before delegating to the base
 * class. toResponse runs the base handling before creating SignInResponse. Parsing a successful
 * reply also writes the age-gate flag into the shared Configuration, so later readers of
 * Configuration.ageGateU13 see the latest value from this call.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

internal class SignIn : AuthV4() {
    lateinit var response : SignInResponse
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

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.signIn
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInResponse(coreResponse)
    }

    class SignInResponse : AuthV4Response {
        var data : JSONObject? = null
        var ageGateU13 : Boolean = false

        constructor(coreResponse: Response) : super(coreResponse) {
            if (!this.isSuccess) { return }

            try {
                data = contentJSONObject.optJSONObject("data")
                // A missing "policy" object and a missing flag both yield false. Only "policy":
                // {"age_gate_u13": true} sets it to true.
                ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
                // Runs only on a successful reply, so failed sign-ins leave the global flag
                // unchanged.
                Configuration.ageGateU13 = ageGateU13
            }
            catch (e : Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
