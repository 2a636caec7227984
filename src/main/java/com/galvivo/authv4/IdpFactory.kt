/*
 * Creates an Idp request through its no-argument constructor and returns it as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Idp

class IdpFactory : () -> ProtocolRequest{
    override fun invoke():ProtocolRequest{
        return Idp::class.java.newInstance() as ProtocolRequest
    }
}
