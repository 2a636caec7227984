/*
 * Prepares a social API call that carries the comment key to the user-modify URL, and wraps the
 * returned core response as DeviceUsePgsResponse, which adds nothing to its base.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserModify : SocialApi() {

	class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse)

	/**
	 * Unset until toResponse runs.
	 */
	lateinit var response: DeviceUsePgsResponse private set

	init {
		jsonBody.put(HiveKeys.KEY_comment)
	}

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialApi.userModify
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = DeviceUsePgsResponse(coreResponse)
	}

}
