/*
 * Builds the AuthV4 signInIdp request, which carries an IdP app id, user id, IdP id and token
 * alongside the app, device, OS, locale and agreement keys. The URL is set on the inherited
 * coreRequest before the base class turns it into a Request. toResponse lets the base class handle
 * the reply before SignInIdpResponse parses it. The parsed age-gate flag is kept only on the
 * response object, and this class does not write Configuration.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

internal class SignInIdp : AuthV4() {
    lateinit var response : SignInIdpResponse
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
        jsonBody.put(HiveKeys.KEY_idp_appid)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_idp_token)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.signInIdp
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInIdpResponse(coreResponse)
    }

    class SignInIdpResponse : AuthV4Response {
        var list : JSONArray? = null
        var data : JSONObject? = null
        var ageGateU13 : Boolean = false

        constructor(coreResponse: Response) : super(coreResponse) {
            if (!this.isSuccess) { return }

            try {
                data = contentJSONObject.optJSONObject("data")
                if (data != null) {
                    // list is read from inside data, not from the top-level content. It stays null
                    // when data or its "list" array is absent.
                    list = data!!.optJSONArray("list")
                }
                // Missing "policy" or a missing key gives false, and it is true only when the flag
                // is explicitly true.
                ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
            }
            catch (e : Exception) {
                // Fields parsed before an exception keep their values, but resultCode becomes -1,
                // so callers should check the result before using them.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
