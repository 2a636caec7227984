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

    /**
     * The fields are declared once at construction, then signed and sent by the DataStore base
     * class.
     */
    init {
        getJsonBody().put(KEY_app_id)
        getJsonBody().put(KEY_player_id)
        getJsonBody().put(KEY_did)
        getJsonBody().put(KEY_token)
        getJsonBody().put(KEY_data_key)
    }

    override fun toCoreRequest(): Request {
        // The url is set before super, so the base request carries it.
        getCoreRequest().url = UrlManager.DataStore.get

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetResponse(coreResponse)
    }


    /**
     * It is set only by toResponse, and reading it earlier throws.
     */
    lateinit var response: GetResponse
        private set

    class GetResponse(coreResponse: Response) : DataStoreResponse(coreResponse) {
    }

}
