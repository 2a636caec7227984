package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

/**
 * Receives the open-banner log response and ignores it.
 */
internal object NewsLogOpenBannerHandler : (NewsLogOpenBanner) -> Unit {
    override fun invoke(it: NewsLogOpenBanner) {
        // The open-banner log response needs no handling.
    }

}
