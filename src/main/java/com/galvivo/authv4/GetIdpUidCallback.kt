/*
 * Maps a GetIdpUid response to a map from IDP user id to player id and passes the result, the raw
 * request and the map to the callback. Parsing runs only when the converted result is a success.
 * Otherwise the map stays empty.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.GetIdpUid
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class GetIdpUidCallback(private val callback: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit) :
    (GetIdpUid) -> Unit {
    override fun invoke(p1: GetIdpUid) {
        var api = with(AuthV4Network) { p1.response.toResultAPI() }
        val result = hashMapOf<String, Long>()
        if (api.isSuccess) {
            try {
                LoggerImpl.d(AuthV4.TAG, "ResponseProviderFriendsList  Enter isSuccess")
                // Null data only logs a warning, and the result keeps its success code with an
                // empty map.
                p1.response.data?.let { data ->
                    if (data.length() > 0) {
                        // Each entry has its own try, so one bad entry is skipped without losing
                        // the rest. A repeated idp_user_id overwrites the earlier one. For
                        // example, entries (a, 5) then (a, 7) give {a=7}.
                        for (i in 0 until data.length()) {
                            try {
                                val value = data.getJSONObject(i)
                                LoggerImpl.w(AuthV4.TAG, "Put Before Map<String, Long> UID-PID . : $value")
                                result[value.getString("idp_user_id")] =
                                    value.getLong("player_id")
                            } catch (e: Exception) {
                                LoggerImpl.w(AuthV4.TAG, "Fail?? Put Map<String, Long> UID-PID . : $data")
                                LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                            }
                        }
                    }
                } ?: LoggerImpl.w(AuthV4.TAG, "ResponseProviderFriendsList  data NULL ......")
            }catch (e: Exception) {
                val debug = "ResponseProviderFriendsList Exception: $e" + "\n" + p1.response
                LoggerImpl.w(AuthV4.TAG, debug)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: $e")
                api = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild ProviderFriendsList data: $debug")
            }finally {
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: $result")
            }
        }
        // The request object is passed along so the caller can read the full response itself.
        callback.invoke(api,p1,result)
    }
}
