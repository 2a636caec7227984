/*
 * Builds a new NewsLogClickBanner request reflectively on each call, the same request type
 * NewsLogClickRequestFactory2 produces.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

class NewsLogClickRequestFactory1 : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return NewsLogClickBanner::class.java.newInstance()
    }
}
