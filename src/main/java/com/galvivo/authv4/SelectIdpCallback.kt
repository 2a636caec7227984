/*
 * Converts a SelectIdp response into a ResultAPI and forwards it with the request and the
 * PlayerInfo that was captured when this callback was built.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class SelectIdpCallback(private val callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit, private val playerInfo: AuthV4.PlayerInfo) : (SelectIdp) -> Unit
{
    override fun invoke(p1: SelectIdp)
    {
        val api = with(AuthV4Network) { p1.response.toResultAPI() }
        callback.invoke(api, p1, playerInfo)
    }
}
