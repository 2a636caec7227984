/*
 * Ends an initialize by clearing both in-progress flags on the calling thread, then posting the
 * log and the caller's callback to the main thread.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * Ends an initialize: clears the in-progress flags, so a later initialize is accepted, and tells
 * the caller's listener on the main thread.
 */
internal class InitializeCallback(
    private val fApiName: String,
    private val listener: Auth.AuthInitializeListener?
) : Auth.AuthInitializeListener {
    override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) {
        AuthImpl.isInProgressInitialize = false
        AuthImpl.isInProgressInitializeV1 = false
        // The flags are already off before this post runs. A null listener gets only the log line.
        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
            listener?.onAuthInitialize(result, authInitResult)
        }
    }
}
