/*
 * Records a purchase. It adds the receipt, price, currency, request type, request time and
 * purchase vid keys to the common body, sends to the purchase URL and keeps the parsed reply.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Purchase: IapV4() {

    init {
        jsonBody.put(KEY_hiveiap_receipt)
        jsonBody.put(KEY_price)
        jsonBody.put(KEY_currency)
        jsonBody.put(KEY_request_type)
        jsonBody.put(KEY_request_time_ms)
        jsonBody.put(KEY_purchase_vid)
    }

    lateinit var response: PurchaseResponse
        private set

    /**
     * Sets the URL first; the base then finalizes and serializes the body and returns the request.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.purchase

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }

    class PurchaseResponse(coreResponse: Response): IapV4Response(coreResponse)
}
