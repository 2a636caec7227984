/*
 * Produces a new MoreGamesClick request on each invoke via reflection, relying on its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick

class MoreGamesClickRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return MoreGamesClick::class.java.newInstance()
    }
}
