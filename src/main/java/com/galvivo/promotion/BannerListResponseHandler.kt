/*
 * Handles one menu's banner list response. It wraps the response JSON in the UI BannerList model,
 * stores it under the menu's id, then starts preloading its images.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.NewsV2Activity

internal class BannerListResponseHandler(private val menu: PromotionNetwork.Menu): (BannerList) -> Unit {
    /**
     * PromotionImpl.requestBannerList에서 사용되는 요청 콜백
     */
    override fun invoke(bannerList: BannerList) {
        LoggerImpl.d(Promotion.TAG, "requestBannerList response ${menu.id} ${bannerList.response}")
        // Key: 메뉴 ID, Value: Banner List
        val newBannerList = com.galvivo.ui.promotion.news.BannerList(bannerList.response.contentJSONObject)
        // A second response for the same menu id replaces the earlier list in this shared map.
        NewsV2Activity.bannerLists[menu.id] = newBannerList
        PromotionImpl.preLoadImageBannerList(newBannerList)
    }
}
