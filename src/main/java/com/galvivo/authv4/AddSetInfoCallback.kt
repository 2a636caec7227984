/*
 * Converts an AddSetInfo reply into a ResultAPI with the conversion in AuthV4Network's scope, then
 * passes that result plus the protocol to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.AddSetInfo
import com.galvivo.ResultAPI

internal class AddSetInfoCallback(private val callback: (ResultAPI, AddSetInfo) -> Unit) : (AddSetInfo) -> Unit {
    override fun invoke(protocol: AddSetInfo) {
        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }

        callback(resultAPI, protocol)
    }
}
