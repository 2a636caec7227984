/*
 * Sends the repayment verification request. It adds receipt, price, currency, request type,
 * receipt level, time and refund keys to the shared IapV4Verify body, points the request at the
 * verifyRepayment URL, and wraps the reply in a VerifyRepaymentResponse that uses the parent's
 * parsing unchanged.
 */
package com.prilerex.hiveprotocol.iapv4verify

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class VerifyRepayment internal constructor() : IapV4Verify() {
    /**
     * Assigned only in toResponse; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: VerifyRepaymentResponse
        private set

    init {
        with(jsonBody) {
            put(HiveKeys.KEY_hiveiap_receipt)
            put(HiveKeys.KEY_price)
            put(HiveKeys.KEY_currency)
            put(HiveKeys.KEY_request_type)
            put(HiveKeys.KEY_receipt_level)
            put(HiveKeys.KEY_request_time_ms)
            put(HiveKeys.KEY_refund_idx)
        }
    }

    override fun toCoreRequest(): Request {
        // The URL is set here, before super builds the body and hands off to ProtocolRequest.
        coreRequest.url = UrlManager.IapV4Verify.verifyRepayment
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyRepaymentResponse(coreResponse)
    }

    class VerifyRepaymentResponse internal constructor(coreResponse: Response) :
        IapV4VerifyResponse(coreResponse)
}
