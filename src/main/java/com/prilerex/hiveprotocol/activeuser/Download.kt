package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Download: ActiveUser() {
    lateinit var response: DownloadResponse
        private set

    init {
        put(this.jsonBody, HiveKeys.KEY_advertising_id)
        put(this.jsonBody, HiveKeys.KEY_agreement)
        put(this.jsonBody, HiveKeys.KEY_android_id)
        put(this.jsonBody, HiveKeys.KEY_api)
        put(this.jsonBody, HiveKeys.KEY_appid)
        put(this.jsonBody, HiveKeys.KEY_appversion)
        put(this.jsonBody, HiveKeys.KEY_bluestacks)
        put(this.jsonBody, HiveKeys.KEY_country)
        put(this.jsonBody, HiveKeys.KEY_device)
        put(this.jsonBody, HiveKeys.KEY_device_token)
        put(this.jsonBody, HiveKeys.KEY_did)
        put(this.jsonBody, HiveKeys.KEY_emulator)
        put(this.jsonBody, HiveKeys.KEY_game_language)
        put(this.jsonBody, HiveKeys.KEY_hacking)
        put(this.jsonBody, HiveKeys.KEY_hive_country)
        put(this.jsonBody, HiveKeys.KEY_language)
        put(this.jsonBody, HiveKeys.KEY_mac)
        put(this.jsonBody, HiveKeys.KEY_mdn)
        put(this.jsonBody, HiveKeys.KEY_osversion)
        put(this.jsonBody, HiveKeys.KEY_platform)
        put(this.jsonBody, HiveKeys.KEY_referrer)
        put(this.jsonBody, HiveKeys.KEY_server_id)
        put(this.jsonBody, HiveKeys.KEY_timezone)
        put(this.jsonBody, HiveKeys.KEY_udid)
        put(this.jsonBody, HiveKeys.KEY_vendor_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.download
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DownloadResponse(coreResponse)
    }

    class DownloadResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {
        var did = ""
        var session_max_num = 1
        var session_max_time = 0

        init {
            if (isSuccess) {
                try {
                    did = contentJSONObject.optString("did")
                    val configJSONObject = contentJSONObject.optJSONObject("config")
                    configJSONObject?.apply {
                        session_max_num = optInt("session_max_num", 1)
                        session_max_time = optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
