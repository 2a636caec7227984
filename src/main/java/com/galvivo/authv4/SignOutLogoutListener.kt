/*
 * Completes sign-out when the provider logout reports back. It clears isInProgressSign and always
 * passes a default ResultAPI, so the provider's logout result never reaches the listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class SignOutLogoutListener constructor(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignOutListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(resultApi: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onSignOutFinish(ResultAPI(), fApiName, listener)
    }
}
