/*
 * Sends a logout request that carries vid and sessionkey on top of the shared fields. The reply is
 * wrapped in a LogoutResponse, which adds nothing to the base parsing.
 */
package com.prilerex.hiveprotocol.logincenter

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 登出請求。
 */
class Logout: LoginCenter() {


    class LogoutResponse(coreResponse: Response) :
        LoginCenterResponse(coreResponse) {
    }

    /**
     * Response
     */
    lateinit var response: LogoutResponse
        /**
         * Assigned only in toResponse; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
    }


    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.logout
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LogoutResponse(
            coreResponse
        )
    }
}
