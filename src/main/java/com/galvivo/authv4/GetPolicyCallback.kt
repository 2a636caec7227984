/*
 * Converts a GetPolicy response into a ResultAPI and passes it to the callback together with the
 * request.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.galvivo.ResultAPI

internal class GetPolicyCallback(private val callback: (ResultAPI, GetPolicy) -> Unit) : (GetPolicy) -> Unit {
    override fun invoke(p1: GetPolicy) {
        val api = with(AuthV4Network) { p1.response.toResultAPI() }
        callback.invoke(api,p1)
    }
}
