/*
 * Reacts to the inquiry dialog closing. It logs the dialog's result, reports a new ResultAPI to
 * the caller's listener, then finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.AuthV4SocialDialog

class InquiryDismissListener(
    private val apiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener,
    private val activity: Activity
): AuthV4SocialDialog.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
        // The caller receives a freshly built ResultAPI; the dialog's result only reaches the log.
        listener.onAuthV4ShowInquiry(ResultAPI())
        activity.finish()
    }
}
