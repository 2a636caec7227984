/*
 * Requests the list of data-store keys from the getDataKey URL, using the same body keys as Get,
 * data_key included. toCoreRequest sets the URL before DataStore signs and serializes, and
 * toResponse then stores a GetDataKeyResponse.
 */
package com.prilerex.hiveprotocol.datastore

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 取得資料儲存的key的list
 */
class GetDataKey : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
        jsonBody.put(KEY_data_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.getDataKey

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetDataKeyResponse(coreResponse)
    }


    /**
     * Reading this before toResponse runs throws, since the lateinit property is still unset.
     */
    lateinit var response: GetDataKeyResponse
        private set

    class GetDataKeyResponse(coreResponse: Response) : DataStoreResponse(coreResponse) {
    }

}
