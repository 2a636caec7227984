/*
 * Completes conflict resolution once the conflicting provider has logged out. The logout result is
 * only logged. The stored conflict player info and the sign-in progress flag are cleared, and the
 * listener is then notified on the main thread.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android

internal class ResolveConflictLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ResolveConflictListener,
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "[resolveConflict] $conflictProviderType logout: $result")

        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.isInProgressSign = false

        val message = "[resolveConflict] $conflictProviderType Success"
        LoggerImpl.w(AuthV4.TAG, message)

        // Success is reported even when the provider logout itself failed.
        val api = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, message)
        Android.runOnMainThread {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$api")
            listener.onAuthV4ResolveConflict(api)
        }
    }
}
