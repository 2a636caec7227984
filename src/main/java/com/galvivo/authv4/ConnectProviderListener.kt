/*
 * Continues a provider connect once the provider login finishes. On success it proceeds to
 * AuthV4Impl.internalConnect; on failure it ends the connect with a copy of the error and no
 * player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ConnectProviderListener(
    private val playerInfo: AuthV4.PlayerInfo,
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ConnectListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4Impl.internalConnect(playerInfo, provider, fApiName, listener)
        } else {
            // Only the failure path clears isInProgressSign here, before reporting the finish.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(
                ResultAPI(result.errorCode, result.code, result.getMessage()),
                null, fApiName, listener)
        }
    }
}
