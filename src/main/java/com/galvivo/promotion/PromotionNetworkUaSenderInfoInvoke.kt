/*
 * Creates a fresh UaSenderInfo by reflection on each call and returns it as a ProtocolRequest.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo

internal class PromotionNetworkUaSenderInfoInvoke : () -> ProtocolRequest {
    override operator fun invoke() : ProtocolRequest {
        return UaSenderInfo::class.java.newInstance() as ProtocolRequest
    }
}
