/*
 * Builds a new AuthIdpToken request by reflection each time it is invoked and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.AuthIdpToken

internal class AuthIdpTokenFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return AuthIdpToken::class.java.newInstance() as ProtocolRequest
    }

}
