/*
 * Shows the delete error guide layout and fills in the error code it was given.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import com.galvivo.ui.R

/**********************************************
 *  C4 - Delete Error Guide
 *************************************************/

internal class C4_DeleteErrorGuideUi(
    parentActivity: Activity,
    private val errorCodeText: String,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_c4_delete_error_guide
) {
    /**
     * Sets the code text after the base onCreate and before refresh; an errorCodeText of "1001"
     * shows as [1001].
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The code is shown inside square brackets, as on the A6 error guide.
        activity.findViewById<TextView>(R.id.hive_device_management_error_code).text = "[$errorCodeText]"
        refresh()
    }
}
