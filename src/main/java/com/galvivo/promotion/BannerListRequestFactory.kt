/*
 * Creates a fresh BannerList request by reflection on every invoke, which needs an accessible
 * no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList

class BannerListRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return BannerList::class.java.newInstance()
    }
}
