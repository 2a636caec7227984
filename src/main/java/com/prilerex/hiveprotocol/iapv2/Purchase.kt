/*
 * Builds the IapV2 purchase request. It adds receipt, market product and status, request type and
 * pricing keys to the shared body, targets the purchase URL, and stores the reply as a
 * PurchaseResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Purchase(
) : IapV2() {

    init {
        jsonBody.put(HiveKeys.KEY_receipt)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_market_purchase_status)
        jsonBody.put(HiveKeys.KEY_request_type)
        // KEY_server_id is already listed by IapV2's init.
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_additionalinfo)
        // These last three keys match the whole list added by PurchaseCheck.
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }

    class PurchaseResponse internal constructor(coreResponse: Response) :
        IapV2Response(coreResponse)

    /**
     * This is assigned only in toResponse, so any earlier read throws.
     */
    lateinit var response: PurchaseResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.purchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }
}
