/*
 * Connects the engagement error dialog's close event to its host activity, so dismissing the error
 * also leaves that screen.
 */
package com.galvivo.promotion

import android.app.Activity

/**
 * Closing the engagement error dialog ends the activity that hosts it.
 */
internal class EngagementErrorCallback(private val activity: Activity) : EngagementErrorDialog.EngagementErrorDialogListener {
    override fun onClose() {
        activity.finish()
    }
}
