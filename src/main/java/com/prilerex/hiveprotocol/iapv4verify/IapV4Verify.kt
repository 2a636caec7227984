/*
 * Builds in-app purchase verification requests and parses their replies. The init block lists the
 * common app, device and session keys handed to put on jsonBody. Subclasses add their own keys,
 * set coreRequest.url and then call this toCoreRequest, which finishes and serializes the body.
 * toResponse does nothing here, so each subclass constructs its own IapV4VerifyResponse. That
 * response reads result, result_msg and an optional notice_msg_info popup block, and judges
 * success by the result code rather than by the transport outcome.
 */
package com.prilerex.hiveprotocol.iapv4verify

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class IapV4Verify : ProtocolRequest() {

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_market_id)
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_appversion)
            put(HiveKeys.KEY_did)

            put(HiveKeys.KEY_hive_country)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_language)
            put(HiveKeys.KEY_game_language)
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_uid)
            put(HiveKeys.KEY_vid_sessionkey)
            put(HiveKeys.KEY_uid_sessionkey)
            put(HiveKeys.KEY_server_id)

            put(HiveKeys.KEY_device_model)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_os_api_level)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_vid_type)
        }
    }

    override fun toCoreRequest(): Request {
        // putCI runs before toString, so anything it adds to jsonBody is part of the bytes that
        // are sent.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * No-op; subclasses call it through super and then build their own response object.
     */
    override fun toResponse(coreResponse: Response) {}

    open class IapV4VerifyResponse internal constructor(
        coreResponse: Response
    ) : ProtocolResponse(coreResponse) {

        var iapV4VerifyResult = -1
        var iapV4VerifyResultMsg = ""
        var isShowDialog: Boolean = false
        var title: String = ""
        var message: String = ""
        var button: String = ""
        var buttonAction: Int = 0 // 3 when missing from notice_msg_info
        var buttonUrl: String = ""
        var email: String = ""
        var mdn: String = ""

        /**
         * Success follows the server result code. It stays -1 when the transport failed or parsing
         * threw, so a result of 0 counts as success, while -2 counts as failure even over a
         * successful response.
         */
        override val isSuccess: Boolean get() = iapV4VerifyResult >= 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when result is absent or not numeric, which reaches the outer
                    // catch and resets the result to -1.
                    iapV4VerifyResult = contentJSONObject.getInt("result")
                    iapV4VerifyResultMsg = contentJSONObject.optString("result_msg")
                    try {
                        val jsonObject = contentJSONObject.optJSONObject("notice_msg_info")
                        if (jsonObject != null) {
                            title = jsonObject.optString("title")
                            message = jsonObject.optString("message")
                            email = jsonObject.optString("email")
                            mdn = jsonObject.optString("phone_number")
                            button = jsonObject.optString("btn_text")
                            buttonAction = jsonObject.optInt("btn_action", 3)
                            buttonUrl = jsonObject.optString("btn_redirect_url")
                            // Any notice_msg_info object turns the dialog on, even if all its
                            // fields are empty; optString gives an empty string for a missing
                            // field.
                            isShowDialog = true
                        } else {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog(
                            "create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject",
                            Logger.LogType.Warning
                        )
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4VerifyResult = -1
                iapV4VerifyResultMsg = "[Exception] $e"
            }
        }
    }
}
