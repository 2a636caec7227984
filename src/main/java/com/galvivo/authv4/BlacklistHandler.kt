/*
 * Hands a finished Blacklist response to the callback as two values, its maintenance info and its
 * converted ResultAPI, together with the request. The maintenance info is extracted regardless of
 * the result, so it is passed on even when the result is a failure.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

private class BlacklistHandler(private val callback : (result : ResultAPI, request : Blacklist, maintenance : AuthV4.AuthV4MaintenanceInfo?) -> Unit) : (Blacklist) -> Unit{
    override fun invoke(request: Blacklist) {
        val dstMaintenanceInfo = with(AuthV4Network) { request.response.getBlacklistData() }
        val result = with(AuthV4Network) { request.response.toResultAPI() }

        callback.invoke(result, request, dstMaintenanceInfo)
    }

}
