/*
 * Base class for adult-confirm requests: subclasses set the URL and body keys, and toCoreRequest
 * finishes the body and serialises it. AdultConfirmResponse reads result and result_msg from a
 * successful reply. It decides success from result alone, overriding the inherited flag.
 */
package com.prilerex.hiveprotocol.adultconfirm

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import java.util.Locale

open class AdultConfirm : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // Runs before serialisation, so whatever putCI adds is part of the bytes sent.
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class AdultConfirmResponse(coreResponse: Response) : ProtocolResponse(coreResponse){

        var adultConfirmResult: String? = null
        var adultConfirmResultMsg: String? = null

        override val isSuccess: Boolean
            get() {
                // The check ignores case, so "y" or "N" count as success. A null, an empty string
                // from a missing key, or any other value counts as failure.
                return when(adultConfirmResult?.uppercase(Locale.US)){
                    "Y", "N" ->  true
                    else -> false
                }
            }

        init {
            try {
                // On a failed core response both fields stay null, so isSuccess is false.
                if (coreResponse.isSuccess) {
                    adultConfirmResult = contentJSONObject.optString("result")
                    adultConfirmResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // Cleared so that isSuccess reports failure, while the exception text is kept in
                // the message.
                adultConfirmResult = null
                adultConfirmResultMsg = "[Exception] $e"
            }
        }

    }

}
