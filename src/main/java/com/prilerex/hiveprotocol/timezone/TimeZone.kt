/*
 * Base for the time-zone calls: it sends jsonBody as raw bytes and parses result_code and
 * result_message, treating only result_code 0 as success.
 */
package com.prilerex.hiveprotocol.timezone

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class TimeZone : ProtocolRequest() {

    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 when the core response failed or parsing threw, so isSuccess is false; a server
         * result_code of 5 also reads as failure.
         */
        var resultCode: Int = -1
        var resultMessge: String = ""

        override val isSuccess: Boolean get() {
            return resultCode == 0
        }

        init {
            if (coreResponse.isSuccess) {
                try {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessge = contentJSONObject.optString("result_message")
                }
                catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessge = "[Exception] $e"
                }
            }
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * Left empty; subclasses call it first and then build their own response.
     */
    override fun toResponse(coreResponse: Response) {

    }
}
