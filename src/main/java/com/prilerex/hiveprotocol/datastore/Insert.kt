/*
 * Inserts data into the store through the insert URL. Its init puts a data key where the read
 * requests put data_key. toCoreRequest sets the URL before DataStore signs and serializes, and
 * toResponse stores an InsertResponse.
 */
package com.prilerex.hiveprotocol.datastore

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 插入資料至資料儲存
 */
class Insert : DataStore() {

    init {
        jsonBody.put(KEY_app_id)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_token)
        jsonBody.put(KEY_data)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.DataStore.insert

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = InsertResponse(coreResponse)
    }


    /**
     * Unset, and throwing on read, until toResponse has run.
     */
    lateinit var response: InsertResponse
        private set

    class InsertResponse(coreResponse: Response) : DataStoreResponse(coreResponse) {
    }

}
