/*
 * Instantiates a new NewsLogOpenBanner request reflectively each time, requiring an accessible
 * no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

class NewsLogOpenRequestFactory : Function0<ProtocolRequest> {

    override fun invoke(): ProtocolRequest {
        return NewsLogOpenBanner::class.java.newInstance()
    }
}
