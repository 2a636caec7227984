/*
 * Builds a new SignInPlayer request by reflection on every call, which requires a public
 * no-argument constructor.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignInPlayer

private class SignInPlayerRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInPlayer::class.java.newInstance()
    }
}
