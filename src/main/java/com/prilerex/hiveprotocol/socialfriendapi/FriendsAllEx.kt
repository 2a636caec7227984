/*
 * Fetches friends from the friendsAllV2 URL and, after a successful call, stores the reply's
 * friend_list array on the typed response built in toResponse.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class FriendsAllEx : SocialFriendApi() {

	class FriendsAllExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
		var friendJsonArray: JSONArray? = null

		init {
			if (isSuccess) {
				try {
					// optJSONArray returns null rather than throwing when friend_list is missing
					// or not an array.
					this.friendJsonArray = this.contentJSONObject.optJSONArray("friend_list")
				} catch (e: Exception) {
					// On an exception, friendJsonArray stays null and the response reports
					// errorCode -1 with the exception text.
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					this.errorCode = -1
					this.errorMsg = "[Exception] $e"
				}

			}
		}
	}

	lateinit var response: FriendsAllExResponse private set

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialFriendApi.friendsAllV2
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = FriendsAllExResponse(coreResponse)
	}

}
