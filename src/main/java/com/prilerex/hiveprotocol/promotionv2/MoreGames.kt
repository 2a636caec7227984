/*
 * Fetches the more-games prompt. It sets the request URL, and after toResponse it exposes the
 * target url and the dialog label texts from MoreGamesResponse once the base result code is 200.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class MoreGames : PromotionV2() {
    lateinit var response: MoreGamesResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.moreGames
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = MoreGamesResponse(coreResponse)
    }

    class MoreGamesResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        /**
         * These names serve both as label keys in the reply and as fallback text when a key is
         * missing.
         */
        val keyMore = "more"
        val keyClose = "close"
        val keyCancel = "cancel"

        var url: String = ""
        var labelMsg: String = ""
        var labelMore: String = ""
        var labelClose: String = ""
        var labelCancel: String = ""

        init {
            if(isSuccess){
                try {
                    // optString yields an empty string when url is absent.
                    url = contentJSONObject.optString("url")
                    val label = contentJSONObject.optJSONObject("label")
                    // With no label object, every label stays empty. With one, missing entries
                    // fall back: {"msg":"Quit"} gives labelMsg Quit, labelMore more, labelClose
                    // close and labelCancel cancel.
                    if (label != null) {
                        labelMsg = label.optString("msg", "Exit?")
                        labelMore = label.optString(keyMore, keyMore)
                        labelClose = label.optString(keyClose, keyClose)
                        labelCancel = label.optString(keyCancel, keyCancel)
                    }
                }catch (e: Exception){
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }

    }
}
