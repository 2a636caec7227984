/*
 * Fetches a player's device information through the AuthV4 device-get endpoint, sending only app
 * and player id keys. toCoreRequest sets the endpoint before the base class builds the request.
 * toResponse lets the base class process the reply and then builds a DeviceGetResponse, which
 * copies the player id, phone code, phone number and device array out of the reply's data object.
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

class DeviceGet: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGet
        return super.toCoreRequest()
    }

    lateinit var response: DeviceGetResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetResponse(coreResponse)
    }

    class DeviceGetResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * These values come from data only on a successful reply that has a data object; otherwise
         * playerId stays 0 and the strings stay empty. optLong also gives 0 for a missing or
         * non-numeric player_id, so a 0 does not by itself show that the field was absent.
         */
        var playerId: Long = 0
        var phoneCode: String = ""
        var phoneNumber: String = ""
        var device: JSONArray? = null
        var data: JSONObject? = null

        init{
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        playerId = optLong("player_id")
                        phoneCode = optString("phone_code")
                        phoneNumber = optString("phone_number")
                        // device is null when the key is missing or does not hold an array.
                        device = optJSONArray("device")
                    }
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
