/*
 * Registers Twitter as a provider type whose every operation is refused. login, logout, friends
 * and profile each log a warning and answer NOT_SUPPORTED with AuthV4NotSupportedProviderType on
 * the main thread. No login state is kept or changed.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.logger.LoggerImpl

internal object AuthV4ProviderTwitter : AuthV4ProviderAdapter(AuthV4.ProviderType.TWITTER){
    override fun isProvisionalKey(): Boolean {
        return true
    }

    /**
     * Delegates with a null listener, so the safe call in the overload below drops the result.
     */
    override fun getProfile() {
        getProfile(null)
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Login] Twitter is not supported provider.")
        toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, Code.AuthV4NotSupportedProviderType,"[Login] Twitter is not supported provider."), listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Logout] Twitter is not supported provider.")
        toMainThread(ResultAPI(ResultAPI.NOT_SUPPORTED, Code.AuthV4NotSupportedProviderType,"[Logout] Twitter is not supported provider."), listener)
    }

    /**
     * Unlike the one-argument logout, this overload neither logs nor calls the listener.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // not supported
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Twitter is not supported provider.")
        // The refusal is posted to the main handler, so the listener is called later on the main
        // thread rather than during this call. The friends list passed with it is always null.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    Code.AuthV4NotSupportedProviderType,
                    "[getFriends] Twitter is not supported provider."
                ), null
            )
        }

    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[getProfile] Twitter is not supported provider.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    Code.AuthV4NotSupportedProviderType,
                    "[getProfile] Twitter is not supported provider."
                )
            )
        }

    }
}
