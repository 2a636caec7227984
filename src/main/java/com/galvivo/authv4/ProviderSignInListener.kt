/*
 * Feeds a provider login result into the sign-in flow: a failure ends sign-in with the provider's
 * own result, and a success moves on to processGamerId unless the provider's userId is blank.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class ProviderSignInListener constructor(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(resultAPI: ResultAPI) {
        if (resultAPI.isSuccess) {
            // A success with a blank userId is still ended as a failure with its own code, so
            // processGamerId never runs without an idp user id.
            if (provider.userId.isBlank()) {
                AuthV4Impl.onSignInFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ResponseFailProviderUserID, "idp user id is empty."),
                    null,
                    fApiName,
                    listener
                )
            } else {
                AuthV4Impl.processGamerId(provider, fApiName, listener)
            }
        } else {
            AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
        }
    }
}
