/*
 * Converts an Upload reply into a ResultAPI via AuthV4Network, then passes that result and the
 * protocol to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.Upload
import com.galvivo.ResultAPI

internal class UploadCallback(private val callback: (ResultAPI, Upload) -> Unit) : (Upload) -> Unit {
    override fun invoke(protocol: Upload) {
        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }

        callback(resultAPI, protocol)
    }
}
