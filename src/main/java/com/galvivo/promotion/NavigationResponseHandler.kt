/*
 * Handles the promotion main screen response. A failed response has its error array flattened into
 * one debug log, and handling stops there. A successful response builds the UI Navigation model
 * and stores it in NewsV2Activity.navigation. It then preloads the navigation's images, parses
 * menu_list into Menu objects and passes them to PromotionImpl.requestBannerList. The navigation
 * is therefore stored before any banner list is requested.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.NewsV2Activity

import org.json.JSONObject

/**
 * 프로모션 메인 화면 API 응답 콜백
 *
 * @see PromotionImpl.requestNavigation
 */
internal object NavigationResponseHandler: (Navigation) -> Unit {
    override fun invoke(navigation: Navigation) {
        LoggerImpl.d(Promotion.TAG, "[requestNavigation response]\n ${navigation.response}")

        // 요청 실패
        if (navigation.response.isFailure) {
            val errMsgSb = StringBuilder()
            errMsgSb.append("[requestNavigation response] isFailure errors =\n")

            navigation.response.errors?.let {
                val length = it.length()
                if (length > 0) {
                    var index = 0
                    while (index < length) {
                        // Entries that are not objects give null here and are skipped. Each key of
                        // an object entry becomes one line; for example, key code with value 100
                        // appends {code, 100}.
                        val data: JSONObject? = it.optJSONObject(index)
                        data?.let {
                            val iKeys = data.keys()
                            var key: String
                            var value: Any?

                            while (iKeys.hasNext()) {
                                key = iKeys.next()
                                value = data.opt(key)
                                errMsgSb.append("{$key, $value}\n")
                            }
                        }

                        if (++index >= length) break
                    }
                }
            }

            LoggerImpl.d(Promotion.TAG, errMsgSb.toString())
            return
        }

        // NewsV2Activity 전역변수 navigation
        navigation.response.resultObject?.let { resultObject ->
            try {
                val newNavigation = com.galvivo.ui.promotion.news.Navigation(resultObject)
                NewsV2Activity.navigation = newNavigation
                PromotionImpl.preLoadImageNavigation(newNavigation)

                // 메뉴 정보 가져오기
                val menuList = arrayListOf<PromotionNetwork.Menu>()

                var menuData: JSONObject
                // A missing menu_list leaves menuList empty, and requestBannerList is still called
                // with it.
                resultObject.optJSONArray("menu_list")?.let {
                    val length = it.length()
                    if(length > 0) {
                        var index = 0
                        while(index < length) {
                            // getJSONObject throws on a non-object entry. The catch below then
                            // skips the banner request, but the navigation has already been stored
                            // and its image preload started.
                            menuData = it.getJSONObject(index)
                            menuList.add(PromotionNetwork.Menu(menuData))
                            if (++index >= length) break
                        }
                    }
                }

                PromotionImpl.requestBannerList(menuList)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }
}
