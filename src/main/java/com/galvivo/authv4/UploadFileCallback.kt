/*
 * Converts an UploadFile reply into a ResultAPI via AuthV4Network, then passes that result and the
 * protocol to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.UploadFile
import com.galvivo.ResultAPI

internal class UploadFileCallback(private val callback: (ResultAPI, UploadFile) -> Unit) : (UploadFile) -> Unit {
    override fun invoke(protocol: UploadFile) {
        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }

        callback(resultAPI, protocol)
    }
}
