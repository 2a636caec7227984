/*
 * Creates a new GetWhitelistDomain request by reflection on each invocation, returned as a plain
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetWhitelistDomain

class GetWhitelistDomainRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetWhitelistDomain::class.java.newInstance()
}
