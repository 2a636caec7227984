/*
 * Converts a TalkPlusGetToken response into a ResultAPI and passes it with the response's
 * talkPlusToken, whatever the result is.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.TalkPlusGetToken
import com.galvivo.ResultAPI

internal class TalkPlusLoginTokenCallback(private val callback: (ResultAPI, String) -> Unit) : (TalkPlusGetToken) -> Unit
{
    override fun invoke(p1: TalkPlusGetToken)
    {
        val api = with(AuthV4Network) { p1.response.toResultAPI() }
        callback.invoke(api, p1.response.talkPlusToken)
    }
}
