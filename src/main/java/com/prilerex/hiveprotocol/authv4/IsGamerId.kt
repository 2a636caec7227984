/*
 * Sends the app id and country keys to the AuthV4 isGamerId URL and reads a signature and url from
 * the reply. The init block registers the two body keys. toCoreRequest sets the URL on the
 * inherited coreRequest before the base class builds the Request. toResponse lets the base class
 * process the reply before IsGamerIdResponse parses it.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

internal class IsGamerId : AuthV4() {
    /**
     * Assigned only in toResponse, so reading it before a reply has been processed throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response : IsGamerIdResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest() : Request = coreRequest.apply {
        url = UrlManager.AuthV4.isGamerId
    }.let { super.toCoreRequest() }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IsGamerIdResponse(coreResponse)
    }

    class IsGamerIdResponse : AuthV4Response {
        var signature : String = ""
        var url : String = ""
        var data : JSONObject? = null

        constructor(coreResponse: Response) : super(coreResponse) {
            if (!this.isSuccess) { return }

            try {
                // When "data" is missing or not an object, optJSONObject yields null, and
                // signature and url keep their empty-string defaults.
                data = contentJSONObject.optJSONObject("data")
                if (data != null) {
                    signature = data!!.optString("signature")
                    url = data!!.optString("url")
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
