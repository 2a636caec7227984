/*
 * Supplies a new Init request on each call, instantiated reflectively and so requiring a
 * no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Init

class InitRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Init::class.java.newInstance()
    }
}
