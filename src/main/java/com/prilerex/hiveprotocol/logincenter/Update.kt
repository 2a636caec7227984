/*
 * Sends an update request that carries vid, sessionkey, platform, uid, token and update_vid
 * besides the shared fields. It reads the resulting vid and sessionkey from a successful reply.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * LoginCenter 用戶更新請求。
 */
class Update : LoginCenter() {

    /**
     * Update Response
     */
    class UpdateResponse(coreResponse: Response) :
        LoginCenterResponse(
            coreResponse
        ) {

        /**
         * [code 200]
         * Account vid.
         */
        var accountVid: String = ""

        /**
         * [code 200]
         * LoginCenter sessionKey.
         */
        var accountSessionkey: String = ""

        init {
            // The base init has already set errno, so these are read only for errno 0 or 2300; on
            // failure both stay empty strings.
            if (isSuccess) {
                try {
                    accountVid = contentJSONObject.optString("vid")
                    accountSessionkey = contentJSONObject.optString("sessionkey")
                } catch (e: Exception) {
                    // An exception here also sets errno to -1, so isSuccess becomes false after
                    // parsing has started.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    /**
     * Response
     */
    lateinit var response: UpdateResponse
        private set


    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_token)
        jsonBody.put(HiveKeys.KEY_update_vid)
    }


    override fun toCoreRequest(): Request {
        // The URL must be set before super.toCoreRequest(), which then serializes, hashes and
        // encrypts the body.
        coreRequest.url = UrlManager.LoginCenter.update
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateResponse(coreResponse)
    }
}
