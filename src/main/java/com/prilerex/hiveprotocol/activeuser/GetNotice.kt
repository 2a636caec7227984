/*
 * Requests UrlManager.ActiveUser.getNotice and flattens a successful reply's notice object into
 * fields on GetNoticeResponse. The body keys match GetAgreement's list. Unlike GetAgreement,
 * parsing touches no Configuration or time state, and every result stays on the response object.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class GetNotice : ActiveUser() {

    lateinit var response: GetNoticeResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getNotice
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetNoticeResponse(coreResponse)
    }

    class GetNoticeResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {

        /**
         * Three states: -1 when the reply failed, 1 when a notice object was present, 0 when it
         * was absent.
         */
        var notice_show = -1
        var notice_title = ""
        var notice_message = ""
        var notice_button = ""
        var notice_action = -1
        var notice_url = ""
        var remaining_time = -1
        var button_list: JSONArray? = null

        init {

            if (isSuccess) {
                try {

                    // Inside a present notice, missing keys fall back to org.json defaults: empty
                    // strings for text, 0 for action and remaining_time, and null for button_list.
                    // So -1 in those ints appears only when no notice was parsed.
                    contentJSONObject.optJSONObject("notice")?.let {
                        notice_show = 1
                        notice_title = it.optString("title")
                        notice_message = it.optString("message")
                        notice_button = it.optString("button")
                        notice_action = it.optInt("action")
                        notice_url = it.optString("url")
                        remaining_time = it.optInt("remaining_time")
                        button_list = it.optJSONArray("button_list")
                    } ?: run {
                        notice_show = 0
                    }

                } catch (e: Exception) {
                    // Values copied before the exception remain set; errno -1 and the error text
                    // override the base result.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
