/*
 * Creates a MoreGames request reflectively each time it is invoked, so every caller gets a
 * separate instance.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.MoreGames

class MoreGamesRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return MoreGames::class.java.newInstance()
    }
}
