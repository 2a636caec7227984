/*
 * Instantiates a provision Integration request reflectively on each call and returns it as a
 * ProtocolRequest to the caller.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.Integration

internal class ProvisionIntegrationFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return Integration::class.java.newInstance() as ProtocolRequest
    }
}
