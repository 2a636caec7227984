/*
 * Shows an engagement error dialog for the life of an activity, using a callback bound to that
 * activity, and dismisses it on destroy only when isCalledFinish is false.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle

internal class EngagementErrorLifecycle: OnActivityLifecycle() {
    lateinit var dialog: EngagementErrorDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = EngagementErrorDialog(
            activity,
            EngagementErrorCallback(activity)
        )

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (isCalledFinish) Unit
        else dialog.dismiss()

        super.onDestroy(activity)
    }
}
