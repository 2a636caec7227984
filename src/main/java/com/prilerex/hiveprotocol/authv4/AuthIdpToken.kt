/*
 * AuthV4 request for the token endpoint under UrlManager.AuthV4, built the same way as AuthIdp.
 * The constructor adds app, device, OS, locale and agreement fields, and AuthV4 signs and encrypts
 * the body. toResponse turns the decrypted reply into IdpResponse, which carries the data object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class AuthIdpToken : AuthV4() {
    class IdpResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")
                } catch (e: Exception) {
                    // A failure while reading data forces resultCode to -1, and that makes
                    // isSuccess false for callers.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.resultCode = -1
                    this.resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /**
     * Only toResponse assigns this, so it must not be read before a reply has arrived.
     */
    lateinit var response: IdpResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.authIdpToken
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IdpResponse(coreResponse)
    }
}
