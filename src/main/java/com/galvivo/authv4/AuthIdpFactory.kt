/*
 * Builds a fresh AuthIdp protocol request on each call through its no-argument constructor,
 * returned as a ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.AuthIdp

internal class AuthIdpFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return AuthIdp::class.java.newInstance() as ProtocolRequest
    }

}
