/*
 * Asks the server for promotion banners. toCoreRequest points the request at the banner URL and
 * leaves body serialization to PromotionV2. toResponse wraps the reply in BannerResponse, whose
 * base class sets the result code before its own init reads count and the banner array.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Banner : PromotionV2() {
    lateinit var response: BannerResponse
        private set
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.banner
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = BannerResponse(coreResponse)
    }
    class BannerResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        var count: Int = -1
        var bannerJsonArray: JSONArray? = null
        init {
            // Parsing runs only when the base result code was 200. A missing count reads as 0, so
            // a value of -1 means the reply was never parsed.
            if(isSuccess){
                try {
                    count = contentJSONObject.optInt("count")
                    bannerJsonArray = contentJSONObject.optJSONArray("banner")
                }catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
