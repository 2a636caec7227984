/*
 * Runs after the initialize response arrives. On success it walks the response's image list and
 * passes each entry to PromotionImpl.loadImageOnDiskCache to warm the disk cache. A failed
 * response is only logged and nothing is loaded.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

import java.util.ArrayList

import org.json.JSONArray

/**
 * PromotionImpl.initialize 요청 후
 * 응답의 프로모션 배너 이미지 목록으로 이미지 Disk Cache를 준비한다.
 */
internal object InitializeBannerDetailLoader : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(apiInit: Init, code: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        // 요청 실패
        if (apiInit.response.isFailure) {
            LoggerImpl.w(com.galvivo.Promotion.TAG,"[initialize] promotion banner detail request failed : ${apiInit.response}")
            return
        }

        LoggerImpl.i(com.galvivo.Promotion.TAG, "[initialize] promotion banner detail success")

        // 컨텐츠 이미지 Disk cache 완료
        val imageJsonArray : JSONArray? = apiInit.response.imageList

        // A null image list loads nothing, and so does an empty one.
        imageJsonArray?.let {
            val length = it.length()

            if (length > 0) {
                var index = 0
                while(index < length) {
                    val data = it.optString(index)
                    PromotionImpl.loadImageOnDiskCache(data)

                    // The pre-increment exits right after the last index. The while condition
                    // already enforces the same bound.
                    if (++index >= length) break
                }
            }
        }
    }
}
