/*
 * Forwards a login token result unchanged to the listener on the invoking thread, without touching
 * shared sign-in state.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class HiveTalkPlusLoginTokenAction(
    private val listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener
) : (ResultAPI, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, loginToken: String) {
        listener.onAuthV4GetHiveTalkPlusLoginToken(resultApi, loginToken)
    }
}
