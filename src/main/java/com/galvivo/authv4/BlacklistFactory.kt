/*
 * Each call reflectively creates a new Blacklist request with its no-argument constructor and
 * returns it as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Blacklist

internal class BlacklistFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return Blacklist::class.java.newInstance() as ProtocolRequest
    }
}
