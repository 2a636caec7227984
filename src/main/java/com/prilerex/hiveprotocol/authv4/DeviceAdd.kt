/*
 * Registers a device for a player through the AuthV4 device-add endpoint and reads back the
 * assigned sequence and device key. The request body carries app, player, signature, device key,
 * OS, and device model and name keys. toCoreRequest fixes the endpoint before the base class
 * builds the request, and toResponse wraps the reply after the base class has processed it.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceAdd: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_device_key)
        jsonBody.put(KEY_os)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceAdd
        return super.toCoreRequest()
    }

    lateinit var response: DeviceAddResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceAddResponse(coreResponse)
    }

    class DeviceAddResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * seq and deviceKey stay empty unless the reply succeeds and has a data object. optString
         * also yields an empty string for a missing key.
         */
        var seq: String = ""
        var deviceKey: String = ""
        var data: JSONObject? = null

        init{
            if (this.isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        seq = optString("seq")
                        deviceKey = optString("device_key")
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
