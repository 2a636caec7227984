/*
 * Shared base for push requests and their replies. Subclasses fill jsonBody in their init blocks
 * and set the URL, then call toCoreRequest here, which adds the putCI fields and encodes the body
 * as UTF-8 bytes. On reply, PushResponse reads errno and error and defines success as errno 0.
 */
package com.prilerex.hiveprotocol.push

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Push : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        // Runs after the subclass has set its URL, so these extra fields land in the body
        // serialized on the next line.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    open class PushResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno = -1

        var error = ""

        /**
         * Success follows the server's errno, not the transport; a failed core response leaves
         * errno at -1, so isSuccess is false.
         */
        override val isSuccess: Boolean
            get() = errno == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    // A missing errno throws and is caught below; {"errno":0} counts as success,
                    // {"errno":5,"error":"x"} does not.
                    errno = contentJSONObject.getInt("errno")
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }

        }
    }
}
