/*
 * Fetches the full friend list from the friends-all URL and, when the call succeeds, keeps the
 * reply's friend_list array on the response for callers to read.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsAll : SocialFriendApi() {

	class FriendsAllResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
		var friendJsonArray: JSONArray? = null

		init {
			if (isSuccess) {
				try {
					// Null when friend_list is absent or not an array, even on success.
					this.friendJsonArray = this.contentJSONObject.optJSONArray("friend_list")
				} catch (e: Exception) {
					// Exceptions while reading the content overwrite errorCode with -1 and
					// errorMsg with the exception text.
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					this.errorCode = -1
					this.errorMsg = "[Exception] $e"
				}

			}
		}
	}

	lateinit var response: FriendsAllResponse private set

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialFriendApi.friendsAll
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = FriendsAllResponse(coreResponse)
	}

}
