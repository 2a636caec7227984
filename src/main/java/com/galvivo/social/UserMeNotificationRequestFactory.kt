/*
 * Creates a new UserMeNotification request on each call, through its no-argument constructor by
 * reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMeNotification

class UserMeNotificationRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return UserMeNotification::class.java.newInstance() as ProtocolRequest
    }
}
