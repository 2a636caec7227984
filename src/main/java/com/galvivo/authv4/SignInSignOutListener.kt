/*
 * Turns a sign-out callback into a sign-in callback: it logs the sign-out result under the given
 * API name and passes it, with the stored player that may be null, to the sign-in listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class SignInSignOutListener(
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val playerInfo: AuthV4.PlayerInfo?
): AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
        listener?.onAuthV4SignIn(result, playerInfo)
    }
}
