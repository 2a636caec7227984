/*
 * Base for the social friend calls: subclasses set the URL, then toCoreRequest adds CI entries,
 * headers and the body; SocialFriendApiResponse maps error_code to isSuccess.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse

open class SocialFriendApi : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        coreRequest.header.put("Accept", Request.ContentType.JSON.value)
        coreRequest.contentType = Request.ContentType.TEXT_PLAIN
        // Snapshot: changes to jsonBody after this line are not sent.
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    /**
     * Empty; subclasses call it, then build their own response.
     */
    override fun toResponse(coreResponse: Response) {
    }

    open class SocialFriendApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errorCode: Int = -1
        var errorMsg: String = ""

        init {
            try {
                // Uses the transport result, because the overridden isSuccess is false while
                // errorCode is still -1.
                if (coreResponse.isSuccess) {
                    // getInt throws on a missing or unreadable code, and the catch resets
                    // errorCode to -1.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            }
            catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }

        override val isSuccess: Boolean
            get() = (errorCode == 0)
    }
}
