/*
 * Builds the JSON bodies and parses the replies shared by the in-app purchase v4 requests. The
 * base request adds a common set of keys when it is constructed. Each subclass adds its own keys,
 * sets its URL in toCoreRequest and then calls up here, where the body is finalized and serialized
 * as UTF-8. IapV4Response reads the result code that decides success, plus an optional notice
 * block that drives a dialog.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class IapV4: ProtocolRequest() {
    /**
     * Runs before any subclass init block, so these common keys are added ahead of each subclass's
     * own keys.
     */
    init {
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_market_id)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_vid)
        jsonBody.put(KEY_uid)
        jsonBody.put(KEY_vid_sessionkey)
        jsonBody.put(KEY_uid_sessionkey)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_device_model)
        jsonBody.put(KEY_os_version)
        jsonBody.put(KEY_os_api_level)
        jsonBody.put(KEY_sdk_version)
        jsonBody.put(KEY_vid_type)
        jsonBody.put(KEY_api_ver)
    }

    override fun toCoreRequest(): Request {
        // Called at send time, after every init block has added its keys and before serialization,
        // so whatever it adds reaches the body.
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }

    /**
     * Empty; each subclass calls it and then builds its own typed reply from coreResponse.
     */
    override fun toResponse(coreResponse: Response) {

    }

    open class IapV4Response(coreResponse: Response): ProtocolResponse(coreResponse) {
        /**
         * Stays -1, so isSuccess is false, unless a successful transport reply carries an integer
         * "result"; for example, result 0 means success.
         */
        var iapV4Result = -1
        var iapV4ResultMsg = ""

        var title = ""
        var message = ""
        var email = ""
        var mdn = ""
        var button = ""
        var buttonUrl = ""
        var buttonAction = 0
        var isShowDialog = false

        override val isSuccess: Boolean
            get() {
                return iapV4Result >= 0

            }

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV4Result = contentJSONObject.getInt("result")
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")

                    // Popup parsing has its own catch, so a malformed notice only turns the dialog
                    // off and leaves the result fields as already read.
                    try {
                        contentJSONObject.optJSONObject("notice_msg_info")?.let {
                            title = it.optString("title")
                            message = it.optString("message")
                            email = it.optString("email")
                            mdn = it.optString("phone_number")
                            button = it.optString("btn_text")
                            // The button action falls back to 3 when the notice omits it.
                            buttonAction = it.optInt("btn_action", 3)
                            buttonUrl = it.optString("btn_redirect_url")
                            isShowDialog = true

                        } ?: let {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog("create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject", LogType.Warning)
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                // Reached, for example, when "result" is missing or is not an integer, since
                // getInt throws in that case.
                Logger.protocolLog(e.toString(), LogType.Warning)

                iapV4Result = -1
                iapV4ResultMsg = "[Exception] $e"
            }
        }
    }
}
