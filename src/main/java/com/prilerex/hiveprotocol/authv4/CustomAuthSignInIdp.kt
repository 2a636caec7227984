/*
 * Builds the AuthV4 custom-auth sign-in request from device, locale, custom auth key and agreement
 * keys, and parses its reply. toCoreRequest sets the endpoint on coreRequest before the base class
 * builds the request. toResponse creates a CustomAuthSignInIdpResponse after the base class has
 * seen the reply. Parsing happens only for a successful reply; otherwise every field keeps its
 * default.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class CustomAuthSignInIdp: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_custom_auth_key)
        jsonBody.put(KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.customAuthSignInIdp
        return super.toCoreRequest()
    }

    lateinit var response: CustomAuthSignInIdpResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CustomAuthSignInIdpResponse(coreResponse)
    }

    class CustomAuthSignInIdpResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var data: JSONObject? = null
        var list: JSONArray? = null
        /**
         * Taken from policy.age_gate_u13. For example, {"policy":{"age_gate_u13":true}} gives
         * true, while a missing policy object or a missing key gives false.
         */
        var ageGateU13: Boolean = false

        init{
            if (this.isSuccess) {
                try {
                    // list is read only from inside data. It stays null when data is absent, even
                    // if the top level of the reply has its own list.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        list = optJSONArray("list")
                    }
                    ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false)?: false
                }
                catch(e : Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
