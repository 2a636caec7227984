/*
 * Creates a new UserModify request on each call, through its no-argument constructor by
 * reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserModify

class UserModifyRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return UserModify::class.java.newInstance() as ProtocolRequest
    }
}
