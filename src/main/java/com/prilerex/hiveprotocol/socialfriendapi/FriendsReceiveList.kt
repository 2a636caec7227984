/*
 * Calls the friendsReceiveList URL with the shared SocialFriendApi body and headers; its response
 * carries only errorCode and errorMsg, with no fields of its own.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsReceiveList : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.friendsReceiveList
        return super.toCoreRequest()
    }

    /**
     * Assigned only inside toResponse, after the empty super call.
     */
    lateinit var response: FriendsReceiveListResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsReceiveListResponse(coreResponse)
    }

    class FriendsReceiveListResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
