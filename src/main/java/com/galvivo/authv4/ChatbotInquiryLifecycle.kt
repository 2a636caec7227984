/*
 * Shows the chatbot inquiry dialog for the life of an activity. onCreate builds the dialog with
 * additionalInfo and a dismiss listener bound to that activity, then shows it. onDestroy closes
 * the dialog unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.social.AuthV4SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class ChatbotInquiryLifecycle(
    private val additionalInfo: String,
    private val apiName: String,
    private val listener : AuthV4.AuthV4ShowChatbotInquiryListener
) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate; onDestroy reads it, so an onDestroy with no prior onCreate would
     * throw an uninitialized-property exception.
     */
    lateinit var authV4SocialDialog: AuthV4SocialDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog =
            AuthV4SocialDialog(
                activity,
                AuthV4SocialDialog.DialogType.CHATBOT,
                additionalInfo,
                ChatbotInquiryDismissListener(apiName, listener, activity)
            )
        authV4SocialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // When isCalledFinish is set, the dialog is left alone; otherwise it is dismissed before
        // the base cleanup runs.
        if (isCalledFinish.not())
            authV4SocialDialog.dismiss()
        super.onDestroy(activity)
    }
}
