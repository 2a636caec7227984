/*
 * Logs a banner click and reads back a click tail and a click id from the reply once the base
 * result code is 200. response is only set after toResponse runs.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class NewsLogClickBanner : PromotionV2() {
    lateinit var response: NewsLogClickBannerResponse
        private set
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.newsLogClickBanner
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = NewsLogClickBannerResponse(coreResponse)
    }
    class NewsLogClickBannerResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        var tail: String = ""
        /**
         * id stays 0 and tail stays empty whenever the reply was not parsed.
         */
        var id: Int = 0
        init {
            if(isSuccess){
                try {
                    // Both keys are required, and a missing one throws into the catch. If only
                    // click_id is missing, tail keeps its parsed value while resultCode becomes
                    // -1.
                    tail = contentJSONObject.getString("click_tail")
                    id = contentJSONObject.getInt("click_id")
                }catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
