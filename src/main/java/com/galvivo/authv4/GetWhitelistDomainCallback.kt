/*
 * Converts a GetWhitelistDomain reply into a ResultAPI through AuthV4Network, then forwards that
 * result together with the protocol object to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetWhitelistDomain
import com.galvivo.ResultAPI

internal class GetWhitelistDomainCallback(private val callback: (ResultAPI, GetWhitelistDomain) -> Unit) : (GetWhitelistDomain) -> Unit {
    override fun invoke(protocol: GetWhitelistDomain) {
        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }

        callback(resultAPI, protocol)
    }
}
