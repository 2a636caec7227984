/*
 * Creates an IsGamerId request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.IsGamerId

class IsGamerIdFactory : () -> ProtocolRequest
{
    override fun invoke(): ProtocolRequest
    { return IsGamerId::class.java.newInstance() as ProtocolRequest }
}
