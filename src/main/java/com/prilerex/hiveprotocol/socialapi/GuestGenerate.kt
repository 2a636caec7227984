/*
 * Requests a guest account from a social API endpoint and, on success, hands the reply's JSON back
 * with its type field rewritten to guest/create. The URL is set before the base builds the
 * request, and toResponse wraps the core response so the rewrite runs during construction.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class GuestGenerate : SocialApi() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestGenereate
        return super.toCoreRequest()
    }

    lateinit var response: GuestGeneratedResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestGeneratedResponse(coreResponse)
    }

    internal var tempData: Int = 0

    class GuestGeneratedResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

        var jsonResponseData = JSONObject()

        init {
            // Only a successful reply is rewritten; otherwise jsonResponseData stays an empty
            // JSONObject.
            if (isSuccess) {
                //change type to guest/create
                try {
                    jsonResponseData = contentJSONObject
                    // Whatever type the server sent is replaced with guest/create.
                    if (jsonResponseData.has("type")) jsonResponseData.remove("type")
                    jsonResponseData.put("type", "guest/create")

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // A JSON failure is reported as errorCode -1 with the exception text.
                    super@GuestGeneratedResponse.errorCode = -1
                    super@GuestGeneratedResponse.errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
