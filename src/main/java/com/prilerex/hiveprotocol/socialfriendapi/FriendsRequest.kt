/*
 * Posts the shared SocialFriendApi body to the friendsRequest URL and wraps the reply in a
 * response whose isSuccess holds only when error_code is 0.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsRequest : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.friendsRequest
        return super.toCoreRequest()
    }

    /**
     * Lateinit; valid only after toResponse has run.
     */
    lateinit var response: FriendsRequestResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsRequestResponse(coreResponse)
    }

    class FriendsRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
