/*
 * Sends the AuthV4 selectIdp request and keeps the reply's "data" object for callers. The init
 * block registers thirteen body keys covering the app, device, OS, locale, player and IdP.
 * toCoreRequest sets the URL on the inherited coreRequest and returns what the base class builds
 * from it. toResponse runs the base handling first and then constructs SelectIdpResponse.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

internal class SelectIdp : AuthV4() {
    lateinit var response : SelectIdpResponse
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
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_idp_user_id)
        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_player)
    }

    /**
     * apply only assigns the URL, and let discards its result. The returned Request is therefore
     * whatever super.toCoreRequest produces, so the URL has to be set before that call.
     */
    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.selectIdp
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SelectIdpResponse(coreResponse)
    }

    class SelectIdpResponse : AuthV4Response {
        var data : JSONObject? = null

        constructor(coreResponse: Response) : super(coreResponse) {
            // On a failed result the constructor stops here, and data stays null.
            if (!this.isSuccess) { return }

            try {
                data = contentJSONObject.optJSONObject("data")
            }
            catch (e : Exception) {
                // An exception during parsing is logged as a warning and turns the result into a
                // failure with code -1, so callers cannot treat a reply that failed to parse as a
                // success.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
