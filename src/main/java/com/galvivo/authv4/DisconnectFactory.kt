/*
 * Returns a new Disconnect request on every invocation, created by reflection and typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Disconnect

internal class DisconnectFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return Disconnect::class.java.newInstance() as ProtocolRequest
    }

}
