/*
 * Creates a fresh UserMeEx request on each call, through its no-argument constructor by
 * reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMeEx

class UserMeExRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return UserMeEx::class.java.newInstance() as ProtocolRequest
    }
}
