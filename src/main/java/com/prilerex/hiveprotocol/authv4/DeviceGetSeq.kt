/*
 * Looks up one device's record by its device key through the AuthV4 device-get-seq endpoint,
 * sending app, player id and device key. The endpoint is set on coreRequest before the base class
 * builds the request. toResponse builds a DeviceGetSeqResponse once the base class has handled the
 * reply. On success, the response copies the seq, OS, device model and device name strings out of
 * the data object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class DeviceGetSeq: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_device_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGetSeq
        return super.toCoreRequest()
    }

    lateinit var response: DeviceGetSeqResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetSeqResponse(coreResponse)
    }

    class DeviceGetSeqResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Each string stays empty when the reply fails, has no data object, or lacks that key.
         * Because of this, an empty value cannot be told apart from an absent one here.
         */
        var seq: String = ""
        var os: String = ""
        var deviceModel: String = ""
        var deviceName: String = ""
        var data: JSONObject? = null

        init{
            if (this.isSuccess) {
                try {
                    // apply keeps data as the parsed object while the block copies its fields, so
                    // data and the strings come from the same object.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        seq = optString("seq")
                        os = optString("os")
                        deviceModel = optString("device_model")
                        deviceName = optString("deivce_name")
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
