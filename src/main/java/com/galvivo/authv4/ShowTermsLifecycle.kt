/*
 * Shows the terms dialog inside the hosting activity and reports to the listener when the dialog
 * is dismissed. Every dismissal sends a default ResultAPI and finishes the activity. onDestroy
 * then clears AuthV4Impl.isInProgressTerms.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.TermsDialog
import com.galvivo.ui.OnActivityLifecycle

class ShowTermsLifecycle(
    private val reviewUrl: String?,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowTermsListener
) : OnActivityLifecycle() {
    lateinit var dialog: TermsDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // Because dialog is lateinit, this relies on onCreate having run before any configuration
        // change arrives.
        dialog.onConfigurationChanged(newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = TermsDialog(activity).apply {
            setUrl(reviewUrl ?: "")
            setOnDismissListener {
                val resultApi = ResultAPI()
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                listener.onAuthV4ShowTerms(resultApi)
                activity.finish()
            }
        }
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        // The flag is reset on every destroy, whether or not the dismiss listener ran.
        AuthV4Impl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
