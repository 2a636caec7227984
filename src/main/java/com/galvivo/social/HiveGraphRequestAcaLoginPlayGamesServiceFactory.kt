/*
 * Builds a fresh AcaLoginPlayGamesService request by reflection on its no-argument constructor, so
 * each invoke returns a new ProtocolRequest instance.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesService
import kotlin.jvm.internal.Lambda

class HiveGraphRequestAcaLoginPlayGamesServiceFactory : Lambda<ProtocolRequest>(0), () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return AcaLoginPlayGamesService::class.java.newInstance()
    }
}
