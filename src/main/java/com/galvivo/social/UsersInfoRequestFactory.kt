/*
 * Creates a new UsersInfo request on each call, through its no-argument constructor by reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UsersInfo

class UsersInfoRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return UsersInfo::class.java.newInstance() as ProtocolRequest
    }
}
