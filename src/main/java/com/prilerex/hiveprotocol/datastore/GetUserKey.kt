/*
 * Requests the user's key from the getUserKey URL. Unlike Get, its init puts no data_key, only
 * app_id, player_id, did and token. toCoreRequest sets the URL before DataStore signs, and
 * toResponse stores a GetUserKeyResponse.
 */
package com.prilerex.hiveprotocol.datastore

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 取得使用者的key
 */
class GetUserKey : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getUserKey

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetUserKeyResponse(coreResponse)
    }

    /**
     * Unset until toResponse runs, so earlier reads throw.
     */
    lateinit var response: GetUserKeyResponse
        private set

    class GetUserKeyResponse(coreResponse: Response) : DataStoreResponse(coreResponse) {
    }

}
