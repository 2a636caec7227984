/*
 * Returns a newly constructed VideoEnd, made reflectively per call, typed as a ProtocolRequest.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.VideoEnd

internal class PromotionNetworkVideoEndInvoke : () -> ProtocolRequest {
    override operator fun invoke() : ProtocolRequest {
        return VideoEnd::class.java.newInstance() as ProtocolRequest
    }
}
