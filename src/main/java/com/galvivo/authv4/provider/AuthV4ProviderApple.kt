/*
 * Answers every login, logout, profile and friends request for the Apple provider type with a
 * NOT_SUPPORTED result and the AuthV4NotSupportedProviderType code. It logs a warning first each
 * time. Results reach listeners on the main thread, through toMainThread or by posting to
 * mainThreadHandler. The object keeps no state of its own.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal object AuthV4ProviderApple : AuthV4ProviderAdapter(AuthV4.ProviderType.APPLE) {
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Login] Apple is not supported provider.")

        toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType, "[Login] Apple is not supported provider."
            ), listener
        )

    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Logout] Apple is not supported provider.")

        toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType, "[Logout] Apple is not supported provider."
            ), listener
        )
    }

    /**
     * Unlike the single-argument logout, this overload neither logs nor reports anything to the
     * listener.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // Nothing to do for this provider.
    }

    /**
     * The listener may be null, as when the no-argument getProfile calls this, so the posted task
     * only invokes it behind a null check.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[getProfile] Apple is not supported provider.")

        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType, "[getProfile] Apple is not supported provider."
                )
            )
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Apple is not supported provider.")

        mainThreadHandler.post {
            // The friend list is passed as null because no friends are ever fetched for this
            // provider.
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType, "[getFriends] Apple is not supported provider."
                ), null
            )
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }
}
