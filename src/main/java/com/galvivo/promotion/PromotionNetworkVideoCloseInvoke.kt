/*
 * Creates a fresh VideoClose via its no-argument constructor per call and returns it as a
 * ProtocolRequest.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.VideoClose

internal class PromotionNetworkVideoCloseInvoke : () -> ProtocolRequest {
    override operator fun invoke() : ProtocolRequest {
        return VideoClose::class.java.newInstance() as ProtocolRequest
    }
}
