/*
 * Creates a SignIn request through its no-argument constructor and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignIn

class SignInFactory : () -> ProtocolRequest
{
    override fun invoke():ProtocolRequest
    {
        return SignIn::class.java.newInstance() as ProtocolRequest
    }
}
