/*
 * Builds the IapV1 verify request. It uses the same extra keys as the log request except KEY_vid,
 * targets the verify URL, and keeps the reply as a VerifyResponse.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Verify(
) : IapV1() {
    init {
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_mac)
        jsonBody.put(HiveKeys.KEY_udid)
        jsonBody.put(HiveKeys.KEY_androidid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_libver)
        jsonBody.put(HiveKeys.KEY_did)
    }

    class VerifyResponse internal constructor(coreResponse: Response) :
        IapV1Response(coreResponse)

    /**
     * Assigned only in toResponse; any earlier access throws.
     */
    lateinit var response: VerifyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.verify
        return super.toCoreRequest()
    }

    /**
     * The base toResponse does nothing, so this line alone produces the parsed result.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyResponse(coreResponse)
    }
}
