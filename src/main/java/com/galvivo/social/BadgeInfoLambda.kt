/*
 * Adapts a badge-info response to SocialBadgeListener. On success it forwards the result and badge
 * unchanged. On failure it replaces the result with SocialHIVEResponseFailGetBadgeInfo and an
 * empty message and passes a null badge. The MessageNotiCount argument is not forwarded in either
 * case.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class BadgeInfoLambda constructor(
    private val listener: SocialHive.SocialBadgeListener
) : (ResultAPI, MessageNotiCount?, SocialHive.SocialBadge?) -> Unit {

    override fun invoke(resultApi: ResultAPI, messageNotiCount: MessageNotiCount?, badge: SocialHive.SocialBadge?) {
        if (resultApi.isSuccess) {
            listener.onSocialBadge(resultApi, badge)
        } else {
            val result = ResultAPI(
                ResultAPI.Code.SocialHIVEResponseFailGetBadgeInfo, ""
            )
            listener.onSocialBadge(result, null)
        }
    }

}
