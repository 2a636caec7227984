/*
 * Builds WebView post data by passing the WebViewInfo and incoming post data to
 * PromotionImpl.generatePromotionViewPostData and returning its result.
 */
package com.galvivo.promotion

import com.galvivo.ui.promotion.PromotionView

/**
 * WebView 요청시 post data를 생성하기 위한 콜백
 */
internal object WebViewPostDataGenerator : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, postData: String): String {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, postData)
    }
}
