/*
 * Sends a message: the constructor puts six keys into jsonBody through the hivecore put extension,
 * toCoreRequest points at the messageWrite URL and lets SocialFriendApi serialize that body, and
 * toResponse reads uid, fbid and two result flags from the reply.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MessageWrite : SocialFriendApi() {
    /**
     * Runs at construction, before toCoreRequest turns jsonBody into bytes.
     */
    init {
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_text)
        jsonBody.put(HiveKeys.KEY_picture)
        jsonBody.put(HiveKeys.KEY_thumbnail)
        jsonBody.put(HiveKeys.KEY_push)
        jsonBody.put(HiveKeys.KEY_invite)
    }

    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.messageWrite
        return super.toCoreRequest()
    }

    /**
     * Lateinit; throws if read before toResponse.
     */
    lateinit var response: MessageWriteResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageWriteResponse(coreResponse)
    }

    class MessageWriteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /**
         * These defaults remain when error_code was not 0.
         */
        var uid = ""
        var fbid = ""
        var pushResult = false
        var inviteResult = false

        init {
            if (isSuccess) {
                try {
                    // optString yields "" and optBoolean false for absent keys, so missing fields
                    // match the defaults.
                    uid = contentJSONObject.optString("uid")
                    fbid = contentJSONObject.optString("fbid")
                    pushResult = contentJSONObject.optBoolean("push_result")
                    inviteResult = contentJSONObject.optBoolean("invite_result")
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
