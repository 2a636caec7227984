/*
 * Shows the terms web dialog inside a UI activity and reports to the listener when it closes. Any
 * dismissal sends a default ResultAPI, logs it and finishes the activity, while onDestroy clears
 * AuthImpl.isInProgressTerms.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * 약관 동의 웹화면 생명주기
 */
class TermsLifecycle(
    private val reviewUrl: String?, 
    private val fApiName: String, 
    private val listener: Auth.AuthShowTermsListener
) : OnActivityLifecycle() {
    
    lateinit var dialog: TermsDialog
    
    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // Forwards configuration changes to the dialog, which relies on onCreate having already
        // assigned the lateinit field.
        dialog.onConfigurationChanged(newConfig)
    }
    
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val dialog = TermsDialog(activity)
        dialog.setUrl(reviewUrl ?: "")
        // Fires on every dismissal, including the one in onDestroy, so the listener gets the same
        // default ResultAPI however the dialog closes.
        dialog.setOnDismissListener { dialog ->
            // API 호출 콜백 성공 결과 전달
            val apiResult = ResultAPI()
            // Auth v4 API 콜백 로그
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, apiResult.toString())
            listener.onAuthShowTerms(apiResult)
            activity.finish()
        }
        // The local val shadows the field until this point, where it is stored for onDestroy and
        // onConfigurationChanged.
        this.dialog = dialog
        dialog.show()
    }
    
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        AuthImpl.isInProgressTerms = false
        super.onDestroy(activity)
    }
}
