/*
 * Lifecycle hook for an activity that hosts a SocialDialog loading the given url. onCreate picks a
 * theme, builds the dialog with a ShowGuestApiDialogDataListener that finishes the activity once
 * data arrives, and shows it. onDestroy dismisses the dialog unless finish was already called.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

internal class ShowGuestApiDialogLifecycle(private val url: String, private val listener: SocialHive.ShowHiveDialogDataListener) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onDestroy depends on onCreate having run first.
     */
    lateinit var dialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val theme: Int
        // isClear selects the translucent theme and is also handed to the dialog itself; otherwise
        // a black no-title theme is used.
        if (SocialHiveImpl.isClear) {
            LoggerImpl.i("showGuestApiDialog, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
            theme = android.R.style.Theme_Translucent_NoTitleBar
        } else {
            theme = android.R.style.Theme_Black_NoTitleBar
        }

        dialog = SocialDialog(activity, url, false,
                                    theme, SocialHiveImpl.isClear, ShowGuestApiDialogDataListener(listener, activity))
        dialog.show()


    }

    override fun onDestroy(activity: Activity) {
        // isCalledFinish is inherited from OnActivityLifecycle, and the dialog is dismissed here
        // only when the activity is destroyed without finish having been called.
        if (isCalledFinish.not()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
