/*
 * Sends datastore requests through the protocol layer and turns their responses into ResultAPI
 * outcomes. Each request builds a fresh protocol wrapper, stamps it with the shared identity
 * parameters, adds its own parameters, then awaits request(). The identity values are read from
 * HiveLifecycle.account and Configuration at call time, so they reflect the current account state.
 */
package com.galvivo.datastore

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys.KEY_app_id
import com.prilerex.hivecore.HiveKeys.KEY_data
import com.prilerex.hivecore.HiveKeys.KEY_data_key
import com.prilerex.hivecore.HiveKeys.KEY_did
import com.prilerex.hivecore.HiveKeys.KEY_player_id
import com.prilerex.hivecore.HiveKeys.KEY_token
import com.prilerex.hivecore.HiveKeys.KEY_vid_type
import com.prilerex.hivecore.putCheck
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.datastore.DataStore
import com.prilerex.hiveprotocol.datastore.Get
import com.prilerex.hiveprotocol.datastore.GetDataKey
import com.prilerex.hiveprotocol.datastore.GetUserKey
import com.prilerex.hiveprotocol.datastore.Insert
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

internal object DataStoreNetwork {

    /**
     * Every request runs this before request(). It sets the public key and the player, app, device
     * and token fields. The player id falls back to uid when vid is null, and the token falls back
     * to uidSession when accessToken is null.
     */
    private suspend fun <T: DataStore> Protocol<T>.setBasePostBody(): Protocol<T> {
        this.getProtocol().apply {
            publicKey = DataStoreImpl.getPublicKey()
        }
        val account = HiveLifecycle.account
        this.setParam(KEY_player_id, account.vid ?: account.uid)
        this.setParam(KEY_vid_type, account.vidType)
        this.setParam(KEY_app_id, Configuration.appId)
        this.setParam(KEY_did, account.did)
        this.setParam(KEY_token, account.accessToken ?: account.uidSession)
        return this
    }

    suspend fun get(key: String): Get =
        Protocol<Get> { Get::class.java.newInstance() }.apply {
            setBasePostBody()
            setParam(KEY_data_key, key)
        }.request()

    suspend fun getDataKey(key: String): GetDataKey =
        Protocol<GetDataKey> { GetDataKey::class.java.newInstance() }.apply {
            setBasePostBody()
            setParam(KEY_data_key, key)
        }.request()

    suspend fun getUserKey(): GetUserKey =
        Protocol<GetUserKey> { GetUserKey::class.java.newInstance() }.apply {
            setBasePostBody()
        }.request()

    suspend fun insert(data: Map<String, String>): Insert {
        val dataMap = JSONObject()
        // Each map entry is written into one JSON object, which is then sent as the single data
        // parameter.
        data.forEach { dataMap.putCheck(it.key, it.value) }

        return Protocol<Insert> { Insert::class.java.newInstance() }.apply {
            setBasePostBody()
            setParam(KEY_data, dataMap)
        }.request()
    }

    //DataStoreResponse

    fun resultApi(response: DataStore.DataStoreResponse): ResultAPI = with(response) {
        // The isSuccess flag takes priority. Otherwise, an HTTP 200 response is judged by msgCode:
        // 0 still counts as success, 11 and 12 map to a missing key or a missing column, and any
        // other code maps to a generic response error.
        if (isSuccess) ResultAPI() else if (httpStatusCode == 200) {
            when {
                0 == msgCode -> ResultAPI()
                11 == msgCode -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.DataStoreNotExistKey, msg)
                12 == msgCode -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.DataStoreNotExistColumn, msg)
                else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.DataStoreResponseError, msg)
            }
        } else {
            // A non-200 status is prefixed to the message, so status 500 with msg "x" yields
            // "(500) x".
            ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.DataStoreResponseError, "(${httpStatusCode}) $msg")
        }
    }

}
