/*
 * Ties a name-check popup to an activity's lifecycle. Creating the activity builds and shows a
 * CheckNamePopupDialog wired to a CheckNameAction that carries the social dialog and the option
 * JSON. Destroying the activity dismisses that popup first, then runs the parent's cleanup.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class CheckNameLifecycle(private val socialDialog: SocialDialog, optionJsonData: JSONObject) : OnActivityLifecycle() {

    private val optionJsonData: JSONObject

    lateinit var checkNamePopupDialog: CheckNamePopupDialog

    init {
        this.optionJsonData = optionJsonData
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // The lateinit popup field is first set here, so it holds a dialog only after onCreate has
        // run.
        checkNamePopupDialog = CheckNamePopupDialog(activity, CheckNameAction(activity, socialDialog, optionJsonData))
        checkNamePopupDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Skips the dismiss when the parent's isCalledFinish flag is set.
        if (!isCalledFinish) {
            checkNamePopupDialog.dismiss()
        }

        super.onDestroy(activity)
    }
}
