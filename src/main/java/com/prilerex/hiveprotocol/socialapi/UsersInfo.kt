/*
 * Requests users for the uid list key from the usersV2 URL and, when the call succeeds, pulls the
 * user_list array out of the reply content into the typed response built by toResponse.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class UsersInfo : SocialApi() {

	class UsersInfoResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
		var uidListJsonArray: JSONArray? = null

		init {
			if (isSuccess) {
				try {
					// Null when user_list is missing or is not an array.
					this.uidListJsonArray = this.contentJSONObject.optJSONArray("user_list")
				} catch (e: Exception) {
					// Any exception while reading the content is logged as a warning and
					// overwrites errorCode with -1 and errorMsg with the exception text.
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					this.errorCode = -1
					this.errorMsg = "[Exception] $e"
				}

			}
		}
	}

	lateinit var response: UsersInfoResponse private set

	init {
		jsonBody.put(HiveKeys.KEY_uid_list)
	}

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialApi.usersV2
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = UsersInfoResponse(coreResponse)
	}

}
