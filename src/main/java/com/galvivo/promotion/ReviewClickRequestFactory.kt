/*
 * Creates a separate ReviewClick request on every invoke, using reflection on its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.ReviewClick

class ReviewClickRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return ReviewClick::class.java.newInstance()
    }
}
