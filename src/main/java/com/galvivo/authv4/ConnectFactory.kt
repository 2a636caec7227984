/*
 * Returns a newly constructed Connect request, made by reflection, as a ProtocolRequest on every
 * invocation.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Connect

internal class ConnectFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return Connect::class.java.newInstance() as ProtocolRequest
    }

}
