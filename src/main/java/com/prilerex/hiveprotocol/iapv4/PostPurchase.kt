/*
 * Reports a completed purchase. It adds the receipt, price, currency, request time and purchase
 * vid keys to the common body, sends to the post-purchase URL and stores the parsed reply in
 * response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class PostPurchase: IapV4() {
    init {
        jsonBody.put(KEY_hiveiap_receipt)
        jsonBody.put(KEY_price)
        jsonBody.put(KEY_currency)
        jsonBody.put(KEY_request_time_ms)
        jsonBody.put(KEY_purchase_vid)
    }

    /**
     * Assigned only in toResponse, so that call must happen before this is read.
     */
    lateinit var response: PostPurchaseResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.postPurchase

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PostPurchaseResponse(coreResponse)
    }

    class PostPurchaseResponse(coreResponse: Response): IapV4Response(coreResponse)
}
