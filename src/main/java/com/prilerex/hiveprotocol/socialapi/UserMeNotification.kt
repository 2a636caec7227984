/*
 * Prepares a social API call that carries the uid list key to the user-me-notifications URL, then
 * wraps the returned core response in a typed response with no fields beyond its base.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserMeNotification : SocialApi() {

	class UserMeNotificationResponse(coreResponse: Response) : SocialApiResponse(coreResponse)

	/**
	 * Assigned only in toResponse, so reading it first throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var response: UserMeNotificationResponse private set

	init {
		jsonBody.put(HiveKeys.KEY_uid_list)
	}

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialApi.userMeNotifications
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = UserMeNotificationResponse(coreResponse)
	}

}
