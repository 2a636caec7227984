/*
 * Requests stored data from the get URL. Its init puts the app_id, player_id, did, token and
 * data_key keys on the body. toCoreRequest sets the URL before DataStore signs and serializes, and
 * toResponse stores a GetResponse.
 */
package com.prilerex.hiveprotocol.datastore

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 取的資料儲存的資料
 */
class Get : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
        jsonBody.put(KEY_data_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.get

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetResponse(coreResponse)
    }


    /**
     * Reading this before toResponse has run throws, since the lateinit property is still unset.
     */
    lateinit var response: GetResponse
        private set

    class GetResponse(coreResponse: Response) : DataStoreResponse(coreResponse) {
    }

}
