/*
 * Builds the largest push body in this package, fourteen keys, among them three token fields, a
 * sender field, device, locale and version keys, and addresses it to the token registration URL.
 * Its reply adds no fields, so the outcome is judged only by errno and error.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class TokenReg : Push() {

    lateinit var response: TokenRegResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_vidstatus)
        // Each put passes only a key name; whatever value is stored is resolved inside the
        // hivecore put extension, not by this class.
        jsonBody.put(HiveKeys.KEY_gcm_token)
        jsonBody.put(HiveKeys.KEY_gcm_sender)
        jsonBody.put(HiveKeys.KEY_amazon_token)
        jsonBody.put(HiveKeys.KEY_jpush_token)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_appver)
        jsonBody.put(HiveKeys.KEY_libver)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.tokenReg
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TokenRegResponse(coreResponse)
    }

    /**
     * Success is errno == 0 as parsed by PushResponse.
     */
    class TokenRegResponse(coreResponse: Response) : Push.PushResponse(coreResponse)
}
