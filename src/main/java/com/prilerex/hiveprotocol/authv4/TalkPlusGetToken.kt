/*
 * Requests a token for a device and player through AuthV4 and exposes it as talkPlusToken. The
 * init block registers the appid, did and player_id keys. toCoreRequest sets the URL on the
 * inherited coreRequest before the base class builds the Request. toResponse runs the base
 * handling before TalkPlusGetTokenResponse parses the reply.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

internal class TalkPlusGetToken : AuthV4() {
    lateinit var response : TalkPlusGetTokenResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.talkplusGetToken
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TalkPlusGetTokenResponse(coreResponse)
    }

    class TalkPlusGetTokenResponse : AuthV4Response {
        var talkPlusToken : String = ""
        var data : JSONObject? = null

        constructor(coreResponse: Response) : super(coreResponse) {
            // A failed result returns before parsing, leaving talkPlusToken empty and data null.
            if (!this.isSuccess) { return }

            try {
                data = contentJSONObject.optJSONObject("data")
                if (data != null) {
                    // A missing "talkplus_token" key yields an empty string rather than null.
                    talkPlusToken = data!!.optString("talkplus_token")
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
