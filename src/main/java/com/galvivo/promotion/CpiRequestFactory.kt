/*
 * Each invoke yields a new Cpi request, created reflectively through its no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Cpi

class CpiRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Cpi::class.java.newInstance()
    }
}
