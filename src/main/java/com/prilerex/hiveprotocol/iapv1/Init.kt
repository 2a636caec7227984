/*
 * Builds the IapV1 init request. It adds market, user, device and API-version keys to the common
 * body, targets the init URL, and wraps the reply as an InitResponse.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Init(
) : IapV1() {

    init {
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_api_ver)
    }

    class InitResponse internal constructor(coreResponse: Response) :
        IapV1Response(coreResponse)

    /**
     * This is assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: InitResponse
        private set

    /**
     * The URL is set first because the super call serialises the body and returns the finished
     * request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }
}
