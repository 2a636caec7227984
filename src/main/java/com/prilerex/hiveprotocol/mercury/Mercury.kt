/*
 * Base for Mercury requests, which, unlike Membership, send the JSON body as plain UTF-8 with no
 * signature or encryption. Subclasses add keys in their init blocks, set the URL and call this
 * toCoreRequest last. Two reply shapes are parsed from the top-level JSON: MercuryResponse reads
 * error and errormsg, and PromotionV1Response reads result_code and result_message.
 */
package com.prilerex.hiveprotocol.mercury

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import kotlin.text.Charsets

open class Mercury : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        this.jsonBody.putCI()

        val requestBody = this.jsonBody.toString().toByteArray(Charsets.UTF_8)
        this.coreRequest.body = requestBody

        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response) {}

    open class MercuryResponse(coreResponse: Response): ProtocolResponse(coreResponse) {
        var error : Int = -1
        var errormsg : String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws if error is absent or not numeric, and the catch resets error
                    // to -1, so isSuccess is false.
                    this.error = this.contentJSONObject.getInt("error")
                    this.errormsg = this.contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.error  = -1
                this.errormsg  = "[Exception] ${e.message}"
            }
        }

        /**
         * Only error 0 is success; the -1 left by a failed transport or parse never is.
         */
        override val isSuccess: Boolean get() {
            return this.error == 0
        }
    }

    open class PromotionV1Response(coreResponse: Response): ProtocolResponse(coreResponse) {
        var result_code : Int = -1
        var result_message : String? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    this.result_code = this.contentJSONObject.getInt("result_code")
                    this.result_message = this.contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                this.result_code  = -1
                this.result_message  = "[Exception] ${e.message}"
            }
        }

        /**
         * Success requires result_code to be exactly 200, so the -1 from a failed transport or
         * parse fails.
         */
        override val isSuccess: Boolean get() {
            return this.result_code == 200
        }
    }
}
