/*
 * Prepares a social API call to the wall-write URL with no body keys added here, and wraps the
 * core response in a plain typed response.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class WallWrite : SocialApi() {

	class WallWriteResponse(coreResponse: Response) : SocialApiResponse(coreResponse)

	lateinit var response: WallWriteResponse private set


	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialApi.wallWrite
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = WallWriteResponse(coreResponse)
	}

}
