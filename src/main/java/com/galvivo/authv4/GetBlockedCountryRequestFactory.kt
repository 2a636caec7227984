/*
 * Creates a new GetBlockedCountry request by reflection on each invocation, returned as a plain
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetBlockedCountry

class GetBlockedCountryRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetBlockedCountry::class.java.newInstance()
}
