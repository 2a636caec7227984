/*
 * Returns a new Review request per call, instantiated reflectively through a no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Review

class ReviewRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Review::class.java.newInstance()
    }
}
