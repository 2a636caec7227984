/*
 * Asks the messageNotiCount URL for a message count and reads it from data.messages_count; the URL
 * is set before SocialFriendApi serializes the body, and response is filled in by toResponse.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class MessageNotiCount : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.messageNotiCount
        return super.toCoreRequest()
    }

    lateinit var response: MessageNotiCountResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }

    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /**
         * Stays 0 unless error_code was 0 and the count is present.
         */
        var messageCount: Int = 0

        init {
            if (isSuccess) {
                try {
                    val jsonData = contentJSONObject?.optJSONObject("data")
                    // optInt yields 0 when the key is absent, and the elvis covers a missing data
                    // object, so {"error_code":0} gives 0.
                    messageCount = jsonData?.optInt("messages_count") ?: 0
                }
                catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
