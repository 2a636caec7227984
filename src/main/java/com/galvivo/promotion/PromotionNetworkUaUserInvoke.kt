/*
 * Builds a new UaUser through its no-argument constructor per call, returned as a ProtocolRequest.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.UaUser

internal class PromotionNetworkUaUserInvoke : () -> ProtocolRequest {
    override operator fun invoke() : ProtocolRequest {
        return UaUser::class.java.newInstance() as ProtocolRequest
    }
}
