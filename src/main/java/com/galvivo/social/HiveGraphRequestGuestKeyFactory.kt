/*
 * Creates a new GuestKey request by reflection on each invoke, and construction throws if the
 * class lacks an accessible no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.GuestKey
import kotlin.jvm.internal.Lambda

class HiveGraphRequestGuestKeyFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return GuestKey::class.java.newInstance()
    }
}
