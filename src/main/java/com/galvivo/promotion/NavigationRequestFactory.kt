/*
 * Returns a new Navigation request from each invoke, built by reflection through its no-argument
 * constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation

class NavigationRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return Navigation::class.java.newInstance()
    }
}
