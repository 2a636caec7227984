/*
 * Sends the download request through the encrypted active-user flow with a wide set of device and
 * app fields. DownloadResponse builds on the decrypted base reply and reads a did and session
 * limits from it.
 */
package com.prilerex.hiveprotocol.activeuser

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Download: ActiveUser() {
    /**
     * This is only assigned in toResponse, so reading it any earlier throws.
     */
    lateinit var response: DownloadResponse
        private set

    /**
     * The same keys as Agreement plus device identifiers, all placed in jsonBody before
     * encryption.
     */
    init {
        this.jsonBody.put(HiveKeys.KEY_advertising_id)
        this.jsonBody.put(HiveKeys.KEY_agreement)
        this.jsonBody.put(HiveKeys.KEY_android_id)
        this.jsonBody.put(HiveKeys.KEY_api)
        this.jsonBody.put(HiveKeys.KEY_appid)
        this.jsonBody.put(HiveKeys.KEY_appversion)
        this.jsonBody.put(HiveKeys.KEY_bluestacks)
        this.jsonBody.put(HiveKeys.KEY_country)
        this.jsonBody.put(HiveKeys.KEY_device)
        this.jsonBody.put(HiveKeys.KEY_device_token)
        this.jsonBody.put(HiveKeys.KEY_did)
        this.jsonBody.put(HiveKeys.KEY_emulator)
        this.jsonBody.put(HiveKeys.KEY_game_language)
        this.jsonBody.put(HiveKeys.KEY_hacking)
        this.jsonBody.put(HiveKeys.KEY_hive_country)
        this.jsonBody.put(HiveKeys.KEY_language)
        this.jsonBody.put(HiveKeys.KEY_mac)
        this.jsonBody.put(HiveKeys.KEY_mdn)
        this.jsonBody.put(HiveKeys.KEY_osversion)
        this.jsonBody.put(HiveKeys.KEY_platform)
        this.jsonBody.put(HiveKeys.KEY_referrer)
        this.jsonBody.put(HiveKeys.KEY_server_id)
        this.jsonBody.put(HiveKeys.KEY_timezone)
        this.jsonBody.put(HiveKeys.KEY_udid)
        this.jsonBody.put(HiveKeys.KEY_vendor_id)
    }

    /**
     * The URL has to be set before super.toCoreRequest runs, because that call completes the
     * request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.download
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DownloadResponse(coreResponse)
    }

    /**
     * Its init runs after ActiveUserResponse's init, so contentJSONObject and errno are already
     * set when it checks isSuccess.
     */
    class DownloadResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {
        var did = ""
        /**
         * These defaults (1 and 0) stay in place when the reply has no config object or lacks
         * these keys.
         */
        var session_max_num = 1
        var session_max_time = 0

        init {
            if (isSuccess) {
                try {
                    did = contentJSONObject.optString("did")
                    val configJSONObject = contentJSONObject.optJSONObject("config")
                    // A missing config object skips this block, which keeps the defaults above.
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
