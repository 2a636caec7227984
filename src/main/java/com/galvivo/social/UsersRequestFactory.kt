/*
 * Creates a new Users request on each call, through its no-argument constructor by reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.Users

class UsersRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Users::class.java.newInstance() as ProtocolRequest
    }
}
