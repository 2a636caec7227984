/*
 * Builds the IapV2 market request. It adds a single key to the shared body, targets the market
 * URL, and wraps the reply as a MarketResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Market(
) : IapV2() {
    class MarketResponse internal constructor(coreResponse: Response) :
        IapV2Response(coreResponse)

    /**
     * Only toResponse sets this, so reading it before then throws.
     */
    lateinit var response: MarketResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_google_service_available)
    }

    /**
     * The URL is set before the super call serialises the body.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.market
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MarketResponse(coreResponse)
    }
}
