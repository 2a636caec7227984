/*
 * Passes the converted result of a finished Disconnect response, along with the request itself,
 * straight to the callback with no further checks.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Disconnect
import com.galvivo.ResultAPI

private class DisconnectHandler(private val callback : (result : ResultAPI, request : Disconnect) -> Unit) : (Disconnect) -> Unit{
    override fun invoke(request: Disconnect) {
        callback.invoke(with(AuthV4Network) { request.response.toResultAPI() }, request)
    }

}
