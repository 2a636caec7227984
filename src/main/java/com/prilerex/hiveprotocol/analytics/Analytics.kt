/*
 * Base request for analytics calls. It builds a JSON body, gzips it and sets gzip headers before
 * passing it to the shared protocol request. AnalyticsResponse reads a success flag and a message
 * from the reply. Subclasses set the URL and their own fields, then call up into this class.
 */
package com.prilerex.hiveprotocol.analytics

import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class Analytics : ProtocolRequest() {
    override fun toCoreRequest(): Request = coreRequest.run {
        contentType = Request.ContentType.JSON
        header["Accept-Encoding"] = Request.ContentType.GZIP.value
        header["Content-Encoding"] = Request.ContentType.GZIP.value
        jsonBody.putCI()
        // If gzip throws, only a warning is logged and body keeps what it held, although the gzip
        // headers are already set.
        kotlin.runCatching {
            Crypto.gzip(jsonBody.toString())
        }.onSuccess {
            body = it
        }.onFailure {
            Logger.w("HiveProtocol", "[HiveProtocol - Analytics] gzip is failed.\nThrowable: ${it.message}")
        }
        super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class AnalyticsResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var success = false
        var message: String? = null

        init {
            try {
                // A core response that is not successful leaves success false and message null.
                if (coreResponse.isSuccess) {
                    success = contentJSONObject.optBoolean("success", false)
                    message = contentJSONObject.opt("message") as? String
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                success = false
                message = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean get() = success
    }
}
