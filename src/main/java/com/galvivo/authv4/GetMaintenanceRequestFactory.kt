/*
 * Creates a new GetMaintenance request by reflection on each invocation, returned as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetMaintenance

class GetMaintenanceRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest = GetMaintenance::class.java.newInstance()
}
