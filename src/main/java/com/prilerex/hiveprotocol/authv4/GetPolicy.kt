/*
 * Requests policy information from the AuthV4 getPolicy endpoint for a player, policy type and
 * country. GetPolicyResponse copies player_id, idp_user_id, is_policy and url out of the data
 * object on success and also keeps the whole object in data.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GetPolicy : AuthV4() {
    lateinit var response: GetPolicyResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_policy_type)
        jsonBody.put(HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getPolicy
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            GetPolicyResponse(
                coreResponse
            )
    }

    class GetPolicyResponse(coreResponse: Response) :
        AuthV4Response(coreResponse) {
        /**
         * These fields keep their defaults, false and empty strings, when the reply failed or
         * carried no data object; optBoolean also gives false for a missing or unparseable
         * is_policy, and optString gives an empty string for a missing key.
         */
        var isPolicy : Boolean = false
        var playerId : String = ""
        var idpUserId: String = ""
        var url: String = ""
        var data: JSONObject? = null


        init {
            if (isSuccess) {
                try {
                    val tmpData = contentJSONObject.optJSONObject("data")
                    if (tmpData != null) {
                        playerId = tmpData.optString("player_id")
                        idpUserId = tmpData.optString("idp_user_id")
                        isPolicy = tmpData.optBoolean("is_policy")
                        url = tmpData.optString("url")
                    }
                    // Assigned even when tmpData is null, so a null data is how a caller tells a
                    // missing data object apart from one whose fields are empty.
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
