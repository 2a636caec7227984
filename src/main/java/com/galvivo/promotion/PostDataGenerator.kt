/*
 * Function object that hands post-data generation to PromotionImpl.generatePromotionViewPostData
 * and returns its string as is.
 */
package com.galvivo.promotion

import com.galvivo.ui.promotion.PromotionView

internal object PostDataGenerator : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, dataString: String): String {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, dataString)
    }

}
