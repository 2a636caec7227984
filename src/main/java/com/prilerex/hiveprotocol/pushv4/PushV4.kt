/*
 * Base for the push requests: each subclass sets its URL and then calls toCoreRequest here, which
 * sends jsonBody as UTF-8 JSON before ProtocolRequest finishes the request. toResponse does
 * nothing here, so subclasses call it and then build their own PushV4Response from the core
 * Response.
 */
package com.prilerex.hiveprotocol.pushv4

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

/**
 * Push V4 protocol: the parameters set by the caller are sent as a JSON body.
 */
open class PushV4 : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        // The body is encoded at this call, so parameters put into jsonBody afterwards are not
        // sent.
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    /**
     * Success follows the transport result; reason carries the server's "reason" text, or the
     * transport message when the request failed.
     */
    open class PushV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var reason = ""

        init {
            try {
                // When the reply has no reason field, a successful request gives "" and a failed
                // one gives coreResponse.result.message.
                reason = contentJSONObject.optString("reason", if (coreResponse.isSuccess) "" else coreResponse.result.message)
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                reason = "[Exception] $e"
            }
        }
    }
}
