/*
 * Converts a Banner protocol response into PromotionBanner objects built from its JSON array, then
 * passes the response and that list to the wrapped callback. The callback runs even when the
 * response failed, receiving an empty list.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Banner
import com.galvivo.Promotion
import java.util.ArrayList
import org.json.JSONArray

private typealias callbackBanner = (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit

internal class BannerCallback(private val callback: callbackBanner) : Function1<Banner, Unit> {

    override fun invoke(it: Banner) {
        val bannerArrayList = ArrayList<Promotion.PromotionBanner>()
        if (it.response.isSuccess) {
            it.response.bannerJsonArray?.let { bJson ->
                val bannerJsonArray: JSONArray = bJson
                val nJson = bannerJsonArray.length()
                if (nJson > 0) {
                    var bIndex = 0
                    do {
                        // Entries that are not JSON objects come back null and are skipped, so an
                        // array of three holding one string yields two banners.
                        val bannerData = bannerJsonArray.optJSONObject(bIndex++)
                        bannerData?.let { bData ->
                            val promotionBanner = Promotion.PromotionBanner(bData)
                            bannerArrayList.add(promotionBanner)
                        }
                    } while (bIndex < nJson)
                }
            }
        }

        this.callback.invoke(it, bannerArrayList)
    }
}
