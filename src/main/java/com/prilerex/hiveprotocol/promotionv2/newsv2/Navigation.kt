/*
 * Sends the promotion navigation request and keeps what comes back. toCoreRequest passes jsonBody
 * through putCI, then serializes it as the body. toResponse wraps the reply in NavigationResponse,
 * which keeps the "errors" array and the "result" object exactly as received.
 */
package com.prilerex.hiveprotocol.promotionv2.newsv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class Navigation : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // Runs before jsonBody is turned into bytes, so whatever putCI adds to it is sent.
        jsonBody.putCI()

        coreRequest.url = UrlManager.PromotionV2.navigation
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NavigationResponse(coreResponse)
    }

    lateinit var response : NavigationResponse
        private set

    class NavigationResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errors: JSONArray? = null
        var resultObject: JSONObject? = null

        init {
            contentJSONObject.optJSONArray("errors")?.let {
                errors = it
            }
            contentJSONObject.optJSONObject("result")?.let {
                resultObject = it
            }
        }

        /**
         * An empty errors array means success. A missing array leaves errors null, and null == 0
         * is false, so that case counts as failure.
         */
        override val isSuccess: Boolean get() {
            return errors?.length() == 0
        }
    }
}
