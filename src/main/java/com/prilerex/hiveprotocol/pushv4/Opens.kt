/*
 * Sends the push-open report to the opens URL as JSON through PushV4. OpensResponse carries only
 * the base reason, and response is set once toResponse runs.
 */
package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Reports that a push notification was opened, with the fields the push carried under "open".
 */
class Opens : PushV4() {

    lateinit var response: OpensResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PushV4.opens
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = OpensResponse(coreResponse)
    }

    class OpensResponse(coreResponse: Response) : PushV4.PushV4Response(coreResponse)
}
