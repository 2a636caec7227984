/*
 * Builds a new SignInIdp request through reflection on every invocation, which needs a public
 * no-argument constructor.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignInIdp

private class SignInIdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInIdp::class.java.newInstance()
    }
}
