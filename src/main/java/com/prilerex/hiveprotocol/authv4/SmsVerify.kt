/*
 * Sends the app id, player id, signature and code keys to the AuthV4 smsVerify URL and wraps the
 * reply without parsing any extra fields.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class SmsVerify : AuthV4() {
    lateinit var response : SmsVerifyResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)
        jsonBody.put(HiveKeys.KEY_code)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.smsVerify
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsVerifyResponse(coreResponse)
    }

    class SmsVerifyResponse : AuthV4Response {
        /**
         * No parsing of its own: callers rely on isSuccess and the result fields that
         * AuthV4Response sets up.
         */
        constructor(coreResponse: Response) : super(coreResponse)
    }
}
