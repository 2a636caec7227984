/*
 * Sent ahead of a purchase, with price, currency, market product id and request time added to the
 * common body. The URL is set before the base serializes the body, and the reply is parsed into
 * response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class PrePurchase: IapV4() {
    init {
        jsonBody.put(KEY_price)
        jsonBody.put(KEY_currency)
        jsonBody.put(KEY_market_pid)
        jsonBody.put(KEY_request_time_ms)
    }

    /**
     * Reading this before toResponse has run throws.
     */
    lateinit var response: PrePurchaseResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.prePurchase

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PrePurchaseResponse(coreResponse)
    }

    class PrePurchaseResponse(coreResponse: Response): IapV4Response(coreResponse)
}
