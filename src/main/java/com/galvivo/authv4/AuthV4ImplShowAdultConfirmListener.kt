/*
 * Adapts a legacy adult-confirm callback to the AuthV4 listener, logs the result and then closes
 * the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class AuthV4ImplShowAdultConfirmListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4AdultConfirmListener,
    private val activity: Activity
) : Auth.AuthAdultConfirmListener {

    override fun onAuthAdultConfirm(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString() )
        listener.onAuthV4AdultConfirm(result)
        // The activity is closed only after the listener has returned.
        activity.finish()
    }
}
