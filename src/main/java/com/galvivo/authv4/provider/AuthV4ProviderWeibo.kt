/*
 * A Weibo provider that performs no real work: login, logout, profile and friends requests each
 * log a warning and report a NOT_SUPPORTED ResultAPI with code AuthV4NotSupportedProviderType to
 * the caller's listener instead of contacting any service.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

object AuthV4ProviderWeibo : AuthV4ProviderAdapter(AuthV4.ProviderType.WEIBO) {

    /**
     * Returns true with no other check.
     */
    override fun isProvisionalKey(): Boolean = true

    /**
     * The failure reaches the listener through toMainThread, not as a return value or an
     * exception.
     */
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Login] Weibo is not supported provider.")
        toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                "[Login] Weibo is not supported provider."
            ), listener
        )
    }

    /**
     * bRemoveProviderAlso is ignored, so both logout overloads give the same not-supported result.
     */
    override fun logout(logoutLstener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutLstener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Logout] Weibo is not supported provider.")
        toMainThread(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType,
                "[Logout] Weibo is not supported provider."
            ), listener
        )
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[getProfile] Weibo is not supported provider.")
        // With a null listener, as from the no-argument getProfile, only the warning is logged and
        // nothing is posted.
        listener?.let {
            mainThreadHandler.post {
                it.onProviderGetProfileListener(
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.AuthV4NotSupportedProviderType,
                        "[getProfile] Weibo is not supported provider."
                    )
                )
            }
        }
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Weibo is not supported provider.")
        // The listener's second argument is always null here.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[getFriends] Weibo is not supported provider."
                ), null
            )
        }
    }

}
