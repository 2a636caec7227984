/*
 * Builds the IapV1 check request. It adds two keys to the common body, points the request at the
 * check URL, and keeps the reply as a CheckResponse once toResponse runs.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Check(
) : IapV1() {

    init {
        jsonBody.put(HiveKeys.KEY_google_service)
        jsonBody.put(HiveKeys.KEY_last_iap)
    }

    class CheckResponse internal constructor(coreResponse: Response) :
        IapV1Response(coreResponse)

    /**
     * Only toResponse sets this, so reading it before a reply arrives throws.
     */
    lateinit var response: CheckResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.check
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CheckResponse(coreResponse)
    }
}
