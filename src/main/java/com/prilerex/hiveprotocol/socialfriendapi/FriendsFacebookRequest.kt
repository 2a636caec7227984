/*
 * Prepares a social friend API call to the friends-facebook-request URL without adding any body
 * keys here, and wraps the core response in a typed response with no extra fields.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class FriendsFacebookRequest : SocialFriendApi() {

	class FriendsFacebookRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

	lateinit var response: FriendsFacebookRequestResponse private set

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialFriendApi.friendsFacebookRequest
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = FriendsFacebookRequestResponse(coreResponse)
	}

}
