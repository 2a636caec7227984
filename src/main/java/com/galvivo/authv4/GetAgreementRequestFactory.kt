/*
 * Creates a new GetAgreement request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetAgreement

class GetAgreementRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetAgreement::class.java.newInstance()
}
