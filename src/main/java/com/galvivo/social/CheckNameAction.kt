/*
 * Answers the popup's two choices, and both finish the popup's activity first. Retry then reruns
 * the real-name check with the original option data, and exit dismisses the social dialog.
 */
package com.galvivo.social

import android.app.Activity
import org.json.JSONObject

/**
 * The answer to the real-name check popup: retry runs the check again in the web dialog, exit
 * closes the dialog; the popup's activity ends either way.
 */
internal class CheckNameAction(
    private val activity: Activity,
    private val socialDialog: SocialDialog,
    private val optionJsonData: JSONObject
) : CheckNamePopupDialog.CheckNameListener {
    override fun onRetry() {
        activity.finish()
        socialDialog.handleSocialRequestCheckRealNameScheme(optionJsonData)
    }

    override fun onExit() {
        activity.finish()
        socialDialog.dismiss()
    }
}
