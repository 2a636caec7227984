/*
 * Prepares a social friend API call that carries the address key to the address-book-sync URL, and
 * wraps the returned core response in a typed response with no extra fields.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddressBookSync : SocialFriendApi() {

	class AddressBookSyncResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

	/**
	 * Unset until toResponse runs.
	 */
	lateinit var response: AddressBookSyncResponse private set

	init {
		jsonBody.put(HiveKeys.KEY_address)
	}

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialFriendApi.addressBookSync
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = AddressBookSyncResponse(coreResponse)
	}

}
