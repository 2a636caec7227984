/*
 * Bridges a provider profile fetch to an upload. Once the fetch reports, it checks whether the
 * provider is still logged in. If so, it uploads the provider's image and name for the player; if
 * not, it passes the fetch result straight to the callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

/**
 * After a provider profile fetch, uploads it only if the provider is still logged in.
 */
class ProviderProfileUploadListener constructor(
    private val provider: AuthV4ProviderAdapter,
    private val playerInfo: AuthV4.PlayerInfo,
    private val callback: (resultApi: ResultAPI) -> Unit
) : AuthV4ProviderAdapter.ProviderGetProfileListener {

    override fun onProviderGetProfileListener(resultApi: ResultAPI) {
        if (provider.isLogIn) {
            // A null image or name is sent as an empty string. ProfileUploadCallback receives the
            // callback, so in this branch the caller is answered from the upload result, not the
            // fetch result.
            AuthV4Network.ProfileApi.upload(
                playerInfo, provider.idpType.value,
                provider.userProfileImage ?: "", provider.userName ?: "",
                ProfileUploadCallback(provider, callback)
            )
        } else {
            // Logged out: no upload, and the fetch result itself goes to the callback.
            LoggerImpl.w("[${provider.idpType}] uploadProfile ignored: $resultApi")
            callback(resultApi)
        }
    }
}
