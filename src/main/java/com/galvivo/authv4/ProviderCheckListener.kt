/*
 * Reports a provider login outcome to AuthV4Impl.onCheckProviderFinish, passing the provider's
 * myProviderInfo on both paths.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ProviderCheckListener(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4CheckProviderListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isFailure) {
            // On failure only the message is kept, and the code is replaced with
            // AuthV4ResponseFailCheckProvider; a success is passed through untouched.
            AuthV4Impl.onCheckProviderFinish(ResultAPI(ResultAPI.Code.AuthV4ResponseFailCheckProvider, result.getMessage()),
                provider.myProviderInfo, fApiName, listener)
        } else {
            AuthV4Impl.onCheckProviderFinish(result, provider.myProviderInfo, fApiName, listener)
        }
    }
}
