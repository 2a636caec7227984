/*
 * Requests users for the uid list key from the users URL and parses the reply's user_list array.
 * toResponse wraps the core response in UsersResponse, whose init reads the array only when the
 * call succeeded.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Users : SocialApi() {

	class UsersResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {
		var uidListJsonArray: JSONArray? = null

		init {
			if (isSuccess) {
				try {
					// optJSONArray yields null when user_list is absent or not an array, so a
					// successful call can still leave uidListJsonArray null.
					this.uidListJsonArray = this.contentJSONObject.optJSONArray("user_list")
				} catch (e: Exception) {
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					this.errorCode = -1
					this.errorMsg = "[Exception] $e"
				}

			}
		}
	}

	lateinit var response: UsersResponse private set

	init {
		jsonBody.put(HiveKeys.KEY_uid_list)
	}

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialApi.users
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = UsersResponse(coreResponse)
	}

}
