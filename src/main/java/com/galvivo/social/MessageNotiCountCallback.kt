/*
 * Reports a message notification count reply to a non-null listener. Success passes the result and
 * response JSON through as they are, while a failure becomes
 * SocialHIVENetworkErrorMessageNotiCount with an empty message but the same JSON; the SocialBadge
 * argument plays no part in either.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class MessageNotiCountCallback(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, MessageNotiCount?, SocialHive.SocialBadge?) -> Unit {
    override fun invoke(result: ResultAPI, messageNotiCount: MessageNotiCount?, socialBadge: SocialHive.SocialBadge?) {

        if (result.isSuccess) {
            listener.onComplete(result, messageNotiCount?.response?.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorMessageNotiCount, ""),
                    messageNotiCount?.response?.contentJSONObject)
        }
    }
}
