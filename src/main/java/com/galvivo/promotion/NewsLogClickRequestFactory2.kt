/*
 * Also yields a fresh NewsLogClickBanner request per invoke via reflection, matching
 * NewsLogClickRequestFactory1 in behaviour.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

class NewsLogClickRequestFactory2 : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return NewsLogClickBanner::class.java.newInstance()
    }
}
