/*
 * Copies the shared query parameters into a protocol request's params, skipping keys it already
 * has, and empties the shared map in the process.
 */
@file:JvmName("UserEngagementEventKt")

package com.galvivo.userengagement

import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.ProtocolRequest
import org.json.JSONException

fun <T : ProtocolRequest> Protocol<T>.appendQueryParameters(protocol: Protocol<T>): Protocol<T> {

    val queryParams = UserEngagementEvent.getQueryParametersThenClear()

    // The parameters are cleared even when every key is skipped.
    queryParams.keys.forEach { key ->
        if (!protocol.hasParam(key)) {
            try {
                protocol.setParam(key, queryParams.get(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    return protocol

}
