/*
 * Sends a prelogin request with only the shared base fields and reads vid, platform and uid from a
 * successful reply. This init runs after LoginCenterResponse's, so isSuccess already reflects the
 * decrypted errno when it is checked.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * LoginCenter prelogin 請求。
 */
class PreLogin: LoginCenter() {

    /**
     * PreLogin Response
     */
    class PreLoginResponse(coreResponse: Response) :
        LoginCenterResponse(
            coreResponse
        ) {

        /**
         * [code 200]
         * Account vid.
         */
        var vid = ""

        /**
         * [code 200]
         * 平台標識
         */
        var platform = ""

        /**
         * 使用者 UID。
         */
        var uid = ""

        init {
            // Fields are read only when errno is 0 or 2300; on any other outcome all three stay
            // empty strings.
            if (isSuccess) {
                try {
                    vid = contentJSONObject.optString("vid")
                    platform = contentJSONObject.optString("platform")
                    uid = contentJSONObject.optString("uid")
                }catch (e: Exception) {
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
    lateinit var response: PreLoginResponse
        /**
         * Assigned only in toResponse; reading it before then throws.
         */
        private set


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.preLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PreLoginResponse(coreResponse)
    }
}
