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
        getJsonBody().put(HiveKeys.KEY_agreement_sms)
        getJsonBody().put(HiveKeys.KEY_agreement_version)
        getJsonBody().put(HiveKeys.KEY_api)
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_country)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_hive_country)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_mdn)
        getJsonBody().put(HiveKeys.KEY_platform)
        getJsonBody().put(HiveKeys.KEY_server_id)
        getJsonBody().put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.ActiveUser.getGetNotice())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetNoticeResponse(coreResponse)
    }

    /**
     * notice_show is 1 when a "notice" object exists, 0 when it doesn't, and stays -1 when the
     * call failed.
     */
    class GetNoticeResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {

        var notice_show = -1
        var notice_title = ""
        var notice_message = ""
        var notice_button = ""
        var notice_action = -1
        var notice_url = ""
        var remaining_time = -1
        var button_list: JSONArray? = null

        init {

            if (isSuccess()) {
                try {

                    contentJSONObject.optJSONObject("notice")?.let {
                        notice_show = 1
                        notice_title = it.optString("title")
                        notice_message = it.optString("message")
                        notice_button = it.optString("button")
                        // Missing numeric keys give 0 here, so action and remaining_time read 0,
                        // not -1, when a notice omits them.
                        notice_action = it.optInt("action")
                        notice_url = it.optString("url")
                        remaining_time = it.optInt("remaining_time")
                        // Stays null if the notice has no "button_list" array.
                        button_list = it.optJSONArray("button_list")
                    } ?: run {
                        notice_show = 0
                    }

                } catch (e: Exception) {
                    // On exception the response is marked failed with errno -1, and any notice
                    // fields already read are kept.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    setErrno(-1)
                    setError("[Exception] $e")
                }
            }
        }
    }
}
