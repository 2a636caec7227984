/*
 * Sends a uid and a hash to Mercury, plus whatever putCI adds in Mercury.toCoreRequest. The reply
 * is a plain MercuryResponse subclass, which can be read through response only after toResponse
 * has run.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class CheckUid : Mercury() {
    init {
        this.jsonBody.put(HiveKeys.KEY_uid)
        this.jsonBody.put(HiveKeys.KEY_hash)
    }

    lateinit var response : CheckUidResponse
        private set

    override fun toCoreRequest(): Request {
        this.coreRequest.url = UrlManager.Mercury.checkUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = CheckUidResponse(coreResponse)
    }

    class CheckUidResponse(coreResponse: Response): MercuryResponse(coreResponse) {}
}
