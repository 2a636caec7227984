/*
 * Runs once the conflicting provider has finished logging out after a selection web-view error. It
 * clears the recorded conflict player and ends sign-in as canceled (AuthV4CancelDialog) with no
 * player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class ConflictLogoutErrorListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
): AuthV4ProviderAdapter.ProviderLogoutListener {

    override fun onProviderLogoutListener(result: ResultAPI) {
        // The logout result is only logged, so sign-in is reported as canceled whether the logout
        // succeeded or failed.
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")
        AuthV4Impl.recentConflictPlayerInfo = null
        val message = "[selectLogin] webView select error (canceled)"
        LoggerImpl.w(AuthV4.TAG, message)
        AuthV4Impl.onSignInFinish(
            ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, message),
            null, apiName, listener)
    }
}
