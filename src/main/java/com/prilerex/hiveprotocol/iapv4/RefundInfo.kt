/*
 * Fetches refund information. It adds identity and language keys, sends to the refund-info URL and
 * parses refund-specific fields on top of the common result and notice parsing.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class RefundInfo: IapV4() {

    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_vid_type)
        jsonBody.put(KEY_uid)
        jsonBody.put(KEY_vid)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_language)
    }

    lateinit var response: RefundInfoResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.refundInfo

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RefundInfoResponse(coreResponse)
    }

    /**
     * The base init runs first, so isSuccess below already reflects the parsed result code.
     */
    class RefundInfoResponse(coreResponse: Response): IapV4Response(coreResponse) {
        var refundList: JSONArray? = null
        var guideTitle: String = ""
        var guideContent: String = ""
        var customerSite: String = ""

        init {
            // Skipped when the result is negative, which leaves the empty defaults and a null
            // refundList.
            if (isSuccess) {
                runCatching {
                    guideTitle = contentJSONObject.optString("guide_title")
                    guideContent = contentJSONObject.optString("guide_content")
                    // Taken from customer_site.mobile, or empty when customer_site is missing or
                    // is not an object.
                    customerSite = contentJSONObject.optJSONObject("customer_site")?.let {
                        it.optString("mobile") ?: ""
                    } ?: ""
                    // Null when refund_list is absent or is not an array, so callers must handle
                    // null.
                    refundList = contentJSONObject.optJSONArray("refund_list")

                }.onFailure { e ->
                    e.let {
                        Logger.protocolLog(e.toString(), LogType.Warning)

                        // Resetting the result makes isSuccess false for the whole reply.
                        iapV4Result = -1
                        iapV4ResultMsg = "[Exception] $e"
                    }
                }
            }
        }
    }

}
