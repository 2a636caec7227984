/*
 * Builds the IapV2 purchase check request. It adds the product id, price and currency to the
 * shared body, targets the purchase check URL, and wraps the reply as a PurchaseCheckResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class PurchaseCheck(
) : IapV2() {

    init {
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }

    class PurchaseCheckResponse internal constructor(coreResponse: Response) :
        IapV2Response(coreResponse)

    /**
     * This is set only by toResponse; reading it before a reply arrives throws.
     */
    lateinit var response: PurchaseCheckResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.purchaseCheck
        return super.toCoreRequest()
    }

    /**
     * The base toResponse is empty, so this line alone creates the parsed result.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseCheckResponse(coreResponse)
    }
}
