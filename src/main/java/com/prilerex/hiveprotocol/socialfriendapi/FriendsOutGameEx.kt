/*
 * Same flow as FriendsOutGame but against the friendsOutGameV2 URL: sets the URL, lets
 * SocialFriendApi build the JSON body, then parses "friend_list" from the reply into
 * friendJsonArray.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsOutGameEx : SocialFriendApi() {
    override fun toCoreRequest(): Request {
        coreRequest
            .url = UrlManager.SocialFriendApi.friendsOutGameV2
        return super.toCoreRequest()
    }

    /**
     * Lateinit and set only by toResponse, so reading it earlier throws.
     */
    lateinit var response: FriendsOutGameExResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameExResponse(coreResponse)
    }

    class FriendsOutGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        var friendJsonArray: JSONArray? = null

        init {
            // Checks that error_code was 0, not just the transport result.
            if (isSuccess) {
                try {
                    // optJSONArray gives null for an absent or non-array key, and so does a null
                    // contentJSONObject.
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
