/*
 * Sends the promotion init request with a deeplink entry added when the object is built.
 * toResponse wraps the reply in InitResponse, which reads count, the cutout flag, webview info and
 * the image list once the base result code is 200. A parse failure turns the result into a
 * failure.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Init : PromotionV2() {
    lateinit var response: InitResponse
        private set
    /**
     * This runs at construction, so the entry is already in jsonBody when
     * PromotionV2.toCoreRequest serializes it.
     */
    init {
        jsonBody.put(HiveKeys.KEY_deeplink)
    }
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.init
        return super.toCoreRequest()
    }
    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }
    class InitResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        var count: Int = -1
        var useCutout: Boolean = true
        var webViewInfoJsonArray: JSONArray? = null
        var imageList: JSONArray? = null
        init {
            if(isSuccess){
                try {
                    // getInt throws when count is absent; the catch then sets resultCode to -1, so
                    // isSuccess reports false.
                    count = contentJSONObject.getInt("count")
                    // optBoolean gives false for a missing key, so the true default only survives
                    // when parsing was skipped.
                    useCutout = contentJSONObject.optBoolean("use_cutout")
                    webViewInfoJsonArray = contentJSONObject.optJSONArray("webview")
                    imageList = contentJSONObject.optJSONArray("image_list")
                }catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
