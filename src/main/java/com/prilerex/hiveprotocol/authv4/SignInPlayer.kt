/*
 * Builds the AuthV4 signInPlayer request for a given player id, together with app, device, OS,
 * locale and agreement keys, and parses the reply into SignInPlayerResponse. toCoreRequest sets
 * the URL on the inherited coreRequest before the base class builds the Request. toResponse runs
 * the base handling before parsing. Here "data" is read as an array, while the other sign-in calls
 * read it as an object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

internal class SignInPlayer : AuthV4() {
    /**
     * Assigned only in toResponse, so it must not be read before a reply has been processed.
     */
    lateinit var response : SignInPlayerResponse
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
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.signInPlayer
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInPlayerResponse(coreResponse)
    }

    class SignInPlayerResponse : AuthV4Response {
        var data : JSONArray? = null
        var ageGateU13 : Boolean = false

        constructor(coreResponse: Response) : super(coreResponse) {
            if (!this.isSuccess) { return }

            try {
                // optJSONArray returns null when "data" is missing or holds an object rather than
                // an array.
                data = contentJSONObject.optJSONArray("data")
                // Both a missing "policy" and a missing flag fall back to false. The value stays
                // on this response and is not copied into Configuration.
                ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
            }
            catch (e : Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
