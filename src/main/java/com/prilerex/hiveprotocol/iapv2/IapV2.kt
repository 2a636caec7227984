/*
 * Base for every IapV2 request. Its init lists the shared app, device, user, session and server
 * keys, and subclasses then append keys for their own endpoint. Each subclass sets the URL and
 * then calls toCoreRequest here, which serialises the body. IapV2Response turns the server's
 * result field into success or failure. It reports a result_msg, whereas IapV1 reports an
 * errormsg.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

internal open class IapV2(
) : ProtocolRequest() {

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_api_ver)
    }

    open class IapV2Response constructor(coreResponse: Response) :
        ProtocolResponse(coreResponse) {
        /**
         * The default of -1 holds when the transport failed or parsing threw, so isSuccess then
         * reports false.
         */
        var iapV2Result: Int = -1
        var iapV2ResultMsg: String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    // If result is absent or not numeric, this throws and the catch records a
                    // failure.
                    iapV2Result = contentJSONObject.getInt("result")
                    iapV2ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV2Result = -1
                // This uses e.message, which can be null; the text then becomes "[Exception]
                // null".
                iapV2ResultMsg = "[Exception] " + e.message
            }
        }

        /**
         * The server result decides success: 0 or above passes, and any negative value fails.
         */
        override val isSuccess: Boolean get() {
            return iapV2Result >= 0
        }
    }

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    // Each concrete request builds its own response object.
    override fun toResponse(coreResponse: Response) {
    }
}
