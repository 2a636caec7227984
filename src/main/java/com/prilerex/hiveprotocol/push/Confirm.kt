/*
 * Builds a push request with seven keys, including send type and bulk id, aimed at the confirm
 * URL, and returns a response whose only outcome is PushResponse's errno and error.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Confirm : Push() {

    lateinit var response: ConfirmResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_sendtype)
        jsonBody.put(HiveKeys.KEY_bulk_id)
    }

    override fun toCoreRequest(): Request {
        // The URL is set before calling Push.toCoreRequest, which serializes the body and then
        // passes the request on to ProtocolRequest.
        coreRequest.url = UrlManager.Push.confirm
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Push.toResponse is empty, so all parsing happens in the ConfirmResponse constructor.
        response = ConfirmResponse(coreResponse)
    }

    class ConfirmResponse(coreResponse: Response) : Push.PushResponse(coreResponse)
}
