/*
 * Builds a new UserEx request on each invoke by reflectively calling its no-argument constructor.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.UserEx
import kotlin.jvm.internal.Lambda

class HiveGraphUserExFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UserEx::class.java.newInstance()
    }
}
