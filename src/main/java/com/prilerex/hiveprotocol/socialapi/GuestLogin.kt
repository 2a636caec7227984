/*
 * Logs in as a guest through a social API endpoint and, on success, returns the reply's JSON with
 * its type field set to guest/auth. The URL is set before the base builds the request, and the
 * typed response does the rewrite during construction.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestLogin : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestLogin
        return super.toCoreRequest()
    }

    lateinit var response: GuestLoginResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestLoginResponse(coreResponse)
    }

    class GuestLoginResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var jsonResponseData = JSONObject()

        init {
            // On failure jsonResponseData stays an empty JSONObject and the base error fields are
            // left as parsed.
            if (isSuccess) {
                //change type to guest/auth
                try {
                    jsonResponseData = contentJSONObject
                    if (jsonResponseData.has("type")) jsonResponseData.remove("type")
                    // Any type from the server is replaced, so callers always see guest/auth here.
                    jsonResponseData.put("type", "guest/auth")

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    super@GuestLoginResponse.errorCode = -1
                    super@GuestLoginResponse.errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
