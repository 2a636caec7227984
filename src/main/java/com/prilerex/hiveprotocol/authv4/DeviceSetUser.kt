/*
 * Binds a device to a player through the AuthV4 deviceSetUser endpoint, sending phone credentials
 * plus device key, OS, model and name. After toResponse runs the base handling,
 * DeviceSetUserResponse pulls seq and device_key out of the reply's data object and keeps the
 * object itself in data.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceSetUser : AuthV4() {
    lateinit var response: DeviceSetUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceSetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            DeviceSetUserResponse(
                coreResponse
            )
    }

    class DeviceSetUserResponse(coreResponse: Response) :
        AuthV4Response(coreResponse) {
        /**
         * seq and deviceKey stay empty strings when the reply failed or had no data object;
         * optString also yields an empty string for a missing key.
         */
        var seq: String = ""
        var deviceKey: String = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONObject returns null rather than throwing when data is absent or not
                    // an object, so data ends up null in that case.
                    val tmpData = contentJSONObject.optJSONObject("data")
                    if (tmpData != null) {
                        seq = tmpData.optString("seq")
                        deviceKey = tmpData.optString("device_key")
                    }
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
