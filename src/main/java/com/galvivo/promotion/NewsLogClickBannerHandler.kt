/*
 * Logs the outcome of a click-banner log request and takes no other action. Success and failure
 * each write a short line through dR or wR. A second line through dL or wL includes the full
 * response.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal object NewsLogClickBannerHandler : (NewsLogClickBanner) -> Unit {
    override fun invoke(it: NewsLogClickBanner) {
        if (it.response.isSuccess) {
            LoggerImpl.dR(Promotion.TAG, "[newsLogClick] response success")
            LoggerImpl.dL(Promotion.TAG, "[newsLogClick] response success : ${it.response}")
        } else {
            LoggerImpl.wR(Promotion.TAG, "[newsLogClick] request failed")
            LoggerImpl.wL(Promotion.TAG, "[newsLogClick] request failed : ${it.response}")
        }
    }
}
