/*
 * Returns a new Banner request, created reflectively on each call through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Banner

class BannerRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Banner::class.java.newInstance()
    }
}
