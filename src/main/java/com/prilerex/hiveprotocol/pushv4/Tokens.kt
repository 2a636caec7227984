/*
 * Sends the push-token registration to the tokens URL as JSON through PushV4. TokensResponse
 * carries only the base reason, and response is set only by toResponse.
 */
package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Registers this device's push token with its identifier, consent flags and app data.
 */
class Tokens : PushV4() {

    lateinit var response: TokensResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.tokens
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TokensResponse(coreResponse)
    }

    class TokensResponse(coreResponse: Response) : PushV4.PushV4Response(coreResponse)
}
