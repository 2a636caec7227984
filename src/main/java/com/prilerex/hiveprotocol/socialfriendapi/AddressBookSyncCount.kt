/*
 * Asks the address-book-sync-count URL for sync status and, when the call succeeds, reads is_mdn
 * and sync_count from the reply's data object into the response. The fields keep false and 0
 * whenever data is missing.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class AddressBookSyncCount : SocialFriendApi() {

	class AddressBookSyncCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
		var isMdn: Boolean = false
		var syncCount: Int = 0

		init {
			if (isSuccess) {

				try {
					val jsonData = this.contentJSONObject.optJSONObject("data")
					// For example, data {"is_mdn":true,"sync_count":3} gives isMdn true and
					// syncCount 3, while a key missing inside data falls back to false or 0.
					if (jsonData != null) {
						this.isMdn = jsonData.optBoolean("is_mdn")
						this.syncCount = jsonData.optInt("sync_count")
					}
				} catch (e: Exception) {
					Logger.protocolLog(e.toString(), Logger.LogType.Warning)
					this.errorCode = -1
					this.errorMsg = "[Exception] $e"
				}

			}
		}
	}

	lateinit var response: AddressBookSyncCountResponse private set

	override fun toCoreRequest(): Request {
		this.coreRequest.url = UrlManager.SocialFriendApi.addressBookSyncCount
		return super.toCoreRequest()
	}

	override fun toResponse(coreResponse: Response) {
		super.toResponse(coreResponse)
		this.response = AddressBookSyncCountResponse(coreResponse)
	}

}
