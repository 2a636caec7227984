/*
 * Creates a new AddSetInfo request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.AddSetInfo

class AddSetInfoRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = AddSetInfo::class.java.newInstance()
}
