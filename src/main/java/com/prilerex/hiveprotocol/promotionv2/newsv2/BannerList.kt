/*
 * Sends the promotion banner-list request and parses its reply. toCoreRequest points the shared
 * core request at the banner-list URL and serializes jsonBody as its body. After the call,
 * toResponse wraps the reply in BannerListResponse, which reads the banner array, count and result
 * fields from the content JSON. Success depends on the server's own result_code, not only on the
 * transport succeeding.
 */
package com.prilerex.hiveprotocol.promotionv2.newsv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class BannerList: ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.bannerList
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerListResponse(coreResponse)
    }

    /**
     * Set only in toResponse, after the base class has handled the reply, so reading it before a
     * reply arrives throws.
     */
    lateinit var response : BannerListResponse
        private set


    class BannerListResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var bannerList: JSONArray? = null
        var count: Int = -1
        var resultCode: Int = -1
        var resultMessage: String = ""

        init {
            try {
                // If the transport failed, every field keeps its default of -1, null or empty, so
                // isSuccess is false.
                if(coreResponse.isSuccess) {
                    bannerList = contentJSONObject.getJSONArray("banner")
                    count = contentJSONObject.getInt("count")
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                // A missing "banner", "count" or "result_code" throws, and this catch resets all
                // four fields so no half-parsed values remain.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                bannerList = null
                count = -1
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }

        /**
         * For example, result_code 200 gives true, while a failed parse leaves -1 and gives false.
         */
        override val isSuccess: Boolean get() {
            return resultCode == 200
        }
    }
}
