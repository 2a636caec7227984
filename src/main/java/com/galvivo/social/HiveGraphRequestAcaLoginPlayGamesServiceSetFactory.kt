/*
 * Creates a new AcaLoginPlayGamesServiceSet request on each invoke by reflectively calling its
 * no-argument constructor, and returns it as a ProtocolRequest.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesServiceSet
import kotlin.jvm.internal.Lambda

class HiveGraphRequestAcaLoginPlayGamesServiceSetFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return AcaLoginPlayGamesServiceSet::class.java.newInstance()
    }
}
