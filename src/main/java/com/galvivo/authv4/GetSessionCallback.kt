/*
 * Converts a GetSession reply into a ResultAPI and hands it to the wrapped callback, together with
 * the protocol and the reply's hive and member session strings, whatever the result.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.ResultAPI

internal class GetSessionCallback(private val callback: (ResultAPI, GetSession, String, String) -> Unit) : (GetSession) -> Unit {
    override fun invoke(protocol: GetSession) {
        val resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }
        val hiveSession = protocol.response.hiveSession
        val memberSession = protocol.response.memberSession

        callback(resultAPI, protocol , hiveSession , memberSession)
    }
}
