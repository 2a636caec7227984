/*
 * Builds the AuthV4 connect request and parses its reply. Besides device and locale keys, the body
 * carries identity-provider user, id and token keys plus public key URL, signature, salt,
 * timestamp and bundle keys. toCoreRequest sets the connect endpoint on coreRequest and then
 * defers to the base class. After the call, toResponse lets the base class handle the reply first
 * and then builds a ConnectResponse, which keeps the reply's data object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class Connect: AuthV4() {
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
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_idp_token)
        jsonBody.put(KEY_public_key_url)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_salt)
        jsonBody.put(KEY_timestamp)
        jsonBody.put(KEY_bundle_id)

    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.connect
        return super.toCoreRequest()
    }

    lateinit var response: ConnectResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConnectResponse(coreResponse)
    }

    class ConnectResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * data is read without checking isSuccess, so a failed reply that still carries a data
         * object fills it. It stays null when the key is absent or does not hold an object.
         */
        var data: JSONObject? = null
        init{
            try {
                data = contentJSONObject.optJSONObject("data")
            }
            catch(e : Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
