/*
 * Requests market information. It adds the Google service availability key to the common body,
 * sends to the market URL and keeps the parsed reply in response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Market: IapV4() {
    init {
        jsonBody.put(KEY_google_service_available)
    }

    /**
     * Assigned only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: MarketResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.market

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MarketResponse(coreResponse)
    }

    class MarketResponse(coreResponse: Response): IapV4Response(coreResponse)
}
