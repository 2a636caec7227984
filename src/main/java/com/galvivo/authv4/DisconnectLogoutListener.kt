/*
 * Ends a successful disconnect once the provider logout returns: the logout result is ignored, the
 * flag is cleared, and the stored disconnect result is reported.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class DisconnectLogoutListener(
    private val resultApi: ResultAPI,
    private val apiName: String,
    private val listener: AuthV4.AuthV4DisconnectListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onDisconnectFinish(resultApi, apiName, listener)
    }
}
