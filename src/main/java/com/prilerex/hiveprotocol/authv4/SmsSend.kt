/*
 * Posts the app id, player id, phone number, phone code, type and use_api keys to the AuthV4
 * smsSend URL and pulls a signature out of the reply. The base class turns the inherited
 * coreRequest into the Request once the URL is set. It also handles the reply before
 * SmsSendResponse parses it.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

internal class SmsSend : AuthV4() {
    lateinit var response : SmsSendResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_type)
        jsonBody.put(HiveKeys.KEY_use_api)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.smsSend
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsSendResponse(coreResponse)
    }

    class SmsSendResponse : AuthV4Response {
        var signature : String = ""
        var data : JSONObject? = null

        constructor(coreResponse: Response) : super(coreResponse) {
            // A failed result returns here, leaving signature empty and data null.
            if (!this.isSuccess) { return }

            try {
                data = contentJSONObject.optJSONObject("data")
                if (data != null) {
                    // optString yields an empty string when "signature" is absent. An empty
                    // signature alone therefore does not show failure, so check isSuccess or
                    // resultCode instead.
                    signature = data!!.optString("signature")
                }
            }
            catch (e : Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }
    }
}
