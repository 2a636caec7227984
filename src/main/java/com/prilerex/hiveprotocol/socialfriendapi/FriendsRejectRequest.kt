/*
 * Sends the shared SocialFriendApi request to the friendsRejectRequest URL; the nested
 * MessageNotiCountResponse here adds nothing to the base, so success is read from errorCode alone.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsRejectRequest : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.friendsRejectRequest
        return super.toCoreRequest()
    }

    lateinit var response: MessageNotiCountResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(coreResponse)
    }

    /**
     * A separate class from MessageNotiCount's nested class of the same name.
     */
    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
