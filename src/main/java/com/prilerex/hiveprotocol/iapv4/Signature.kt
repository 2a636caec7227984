/*
 * Requests a signature using only the common body keys. It sends to the signature URL and stores
 * the parsed reply in response, which exists only after toResponse.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Signature: IapV4() {
    lateinit var response: SignatureResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.signature

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignatureResponse(coreResponse)
    }

    class SignatureResponse(coreResponse: Response): IapV4Response(coreResponse)
}
