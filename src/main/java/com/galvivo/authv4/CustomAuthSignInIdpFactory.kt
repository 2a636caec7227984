/*
 * Creates a new CustomAuthSignInIdp request through reflection on every call and returns it as a
 * ProtocolRequest, nothing more.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.CustomAuthSignInIdp

internal class CustomAuthSignInIdpFactory : () -> ProtocolRequest{
    override fun invoke(): ProtocolRequest {
        return CustomAuthSignInIdp::class.java.newInstance() as ProtocolRequest
    }

}
