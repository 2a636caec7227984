/*
 * Requests a guest login with country, language, vid and session key. After toResponse, it exposes
 * the guest vid and session key returned by the server through response.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class GuestLogin internal constructor() : LoginCenter() {

    /**
     * Assigned only in toResponse; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GuestLoginResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_language)
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_sessionkey)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.guestLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }

    class GuestLoginResponse internal constructor(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        var guestVid = ""
        var guestSessionkey = ""

        /**
         * Unlike GetUid, the fields are read without checking isSuccess. optString gives an empty
         * string for a missing key, so a reply without these keys leaves both values empty.
         */
        init {
            try {
                guestVid = contentJSONObject.optString("vid")
                guestSessionkey = contentJSONObject.optString("sessionkey")
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // An exception is recorded in the inherited errno and error fields.
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
}
