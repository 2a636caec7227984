/*
 * Creates a SelectIdp request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SelectIdp

class SelectIdpFactory : () -> ProtocolRequest
{
    override fun invoke():ProtocolRequest
    {
        return SelectIdp::class.java.newInstance() as ProtocolRequest
    }
}
