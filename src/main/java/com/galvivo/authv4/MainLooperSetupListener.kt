package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class MainLooperSetupListener
/**
 * Creates a new instance of the MainLooperSetupListener.
 *
 * @param fApiName the name of the API
 * @param setupListener the actual `AuthV4SetupListener` instance.
 *
 */
    (private val fApiName: String, private val setupListener: AuthV4.AuthV4SetupListener?) : AuthV4.AuthV4SetupListener {

    override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) {
        // Cleared before the post, so it is already false when the wrapped listener runs.
        AuthV4Impl.isInProgressSetup = false

        // The log and the callback both run on the main looper thread.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            setupListener?.onAuthV4Setup(result, isAutoSignIn, did, providerTypeList)
        }
    }
}
