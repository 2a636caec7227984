/*
 * Fetches guest key data from a social API endpoint and returns the reply's JSON with its type set
 * to guest/create. The base builds the request after the URL is set, and the typed response does
 * the rewrite when it is constructed.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestKey : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestKey
        return super.toCoreRequest()
    }

    lateinit var response: GuestKeyResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestKeyResponse(coreResponse)
    }

    class GuestKeyResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var jsonResponseData = JSONObject()

        init {
            // This does not check isSuccess: the rewrite happens whenever both public_key and
            // signature are present, and otherwise jsonResponseData stays empty and errorCode is
            // untouched.
            if (contentJSONObject.has("public_key") && contentJSONObject.has("signature")) {
                try {
                    jsonResponseData = contentJSONObject
                    if (jsonResponseData.has("type")) jsonResponseData.remove("type")
                    // Tagged guest/create, the same type GuestGenerate uses.
                    jsonResponseData.put("type", "guest/create")

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    super@GuestKeyResponse.errorCode = -1
                    super@GuestKeyResponse.errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
