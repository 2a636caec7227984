/*
 * Builds the IapV1 log request. It adds market, device-identifier, user and library-version keys
 * to the common body, targets the log URL, and stores the reply as a LogResponse.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Log(
) : IapV1() {

    /**
     * This runs after IapV1's init, so these keys follow the common ones.
     */
    init {
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_mac)
        jsonBody.put(HiveKeys.KEY_udid)
        jsonBody.put(HiveKeys.KEY_androidid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_libver)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
    }

    class LogResponse internal constructor(coreResponse: Response) :
        IapV1Response(coreResponse)

    /**
     * This is set only by toResponse, so reading it before a reply arrives throws.
     */
    lateinit var response: LogResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.log
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LogResponse(coreResponse)
    }
}
