/*
 * Sends the app, device and os keys to the token unregister URL; its reply carries only
 * PushResponse's errno and error.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class TokenUnreg : Push() {

    lateinit var response: TokenUnregResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        // Unlike TokenReg, no vid or token fields are sent.
        jsonBody.put(HiveKeys.KEY_os)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.tokenUnreg
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response is lateinit, so it may be read only after this has run.
        response = TokenUnregResponse(coreResponse)
    }

    class TokenUnregResponse(coreResponse: Response) : Push.PushResponse(coreResponse)
}
