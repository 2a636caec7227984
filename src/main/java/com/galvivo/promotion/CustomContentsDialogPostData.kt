/*
 * Adapts PromotionImpl.generatePromotionViewPostData into a function object that a dialog builder
 * can take as its post-data generator.
 */
package com.galvivo.promotion

import com.galvivo.ui.promotion.PromotionView

internal object CustomContentsPostData : (PromotionView.WebViewInfo, String) -> (String) {
    override fun invoke(
        webViewInfo: PromotionView.WebViewInfo,
        extraData: String
    ): String =
        PromotionImpl.generatePromotionViewPostData(webViewInfo, extraData)
}
