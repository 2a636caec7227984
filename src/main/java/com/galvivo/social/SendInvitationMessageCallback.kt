/*
 * Turns a message write reply into an onSendMessage call. Success forwards the result as is, a
 * failure becomes SocialHIVENetworkErrorSendInvitationMessage with an empty message, and no
 * response data is passed either way.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SendInvitationMessageCallback(private val listener: SocialHive.SendMessageListener?) : (ResultAPI, MessageWrite?) -> Unit {
    override fun invoke(result: ResultAPI, messageSend: MessageWrite?) {

        if (result.isSuccess) {
            listener!!.onSendMessage(result)
        } else {
            listener!!.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage, ""))
        }
    }
}
