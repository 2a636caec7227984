/*
 * Fetches a friend list from the friendsOutGame URL and keeps its "friend_list" array: the URL is
 * set first, then SocialFriendApi serializes the body, and toResponse wraps the reply.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsOutGame : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.friendsOutGame
        return super.toCoreRequest()
    }

    /**
     * Lateinit: reading it before toResponse has run throws UninitializedPropertyAccessException.
     */
    lateinit var response: FriendsOutGameResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameResponse(coreResponse)
    }

    class FriendsOutGameResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            // True only when error_code was 0, so any server error leaves friendJsonArray null.
            if (isSuccess) {
                try {
                    // Also null when the key is missing or is not an array.
                    friendJsonArray = contentJSONObject?.optJSONArray("friend_list")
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
