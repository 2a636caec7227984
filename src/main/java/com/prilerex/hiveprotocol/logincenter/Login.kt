/*
 * Logs in to the login center with country, language, vid, session key, platform, uid and token.
 * After toResponse, it exposes the account vid, session key and url returned by the server through
 * response.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Login internal constructor() : LoginCenter() {

    /**
     * Assigned only in toResponse; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response : LoginResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_language)
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_sessionkey)
            put(HiveKeys.KEY_platform)
            put(HiveKeys.KEY_uid)
            put(HiveKeys.KEY_token)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.login
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LoginResponse(coreResponse)
    }

    class LoginResponse internal constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var accountVid = ""
        var accountSessionkey = ""
        var url = ""

        init {
            // These fields are read regardless of isSuccess, and any key the reply lacks stays an
            // empty string. An empty accountVid therefore does not by itself distinguish a failure
            // from a success.
            try {
                accountVid = contentJSONObject.optString("vid")
                accountSessionkey = contentJSONObject.optString("sessionkey")
                url = contentJSONObject.optString("url")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // An exception is recorded in the inherited errno and error fields.
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
}
