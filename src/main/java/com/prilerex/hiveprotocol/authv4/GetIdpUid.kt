/*
 * Calls the AuthV4 getIdpUid endpoint with device, locale, player and IdP keys and, when the call
 * succeeds, keeps the reply's data array in GetIdpUidResponse.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class GetIdpUid : AuthV4() {
    lateinit var response: GetIdpUidResponse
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
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getIdpUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            GetIdpUidResponse(
                coreResponse
            )
    }

    class GetIdpUidResponse(coreResponse: Response) :
        AuthV4Response(coreResponse) {
        /**
         * Null when the call failed, when data is missing, or when data is not a JSON array, since
         * optJSONArray returns null in both of the latter cases.
         */
        var data: JSONArray? = null

        init {
            // Parsing is skipped for failed replies, so resultCode and resultMsg set by the base
            // class stay as they were.
            if (isSuccess) {
                try {
                    val tmpData = contentJSONObject.optJSONArray("data")
                    data = tmpData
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
