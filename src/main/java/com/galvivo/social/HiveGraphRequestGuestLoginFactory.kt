/*
 * Supplies a new GuestLogin request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestLogin
import kotlin.jvm.internal.Lambda

class HiveGraphRequestGuestLoginFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return GuestLogin::class.java.newInstance()
    }
}
