/*
 * Returns a fresh UserMe request on every invoke, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserMe
import kotlin.jvm.internal.Lambda

class HiveGraphUserMeFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserMe::class.java.newInstance()
    }
}
