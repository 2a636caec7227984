/*
 * Shows a read-only registration summary. The styled registration date and device name passed in
 * at construction are copied into their labels when the screen is created, and then refresh is
 * called. No method here changes either label after onCreate.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.TextView

import com.galvivo.ui.R

/**********************************************
 *  A5-2 - Registration Guide
 *************************************************/

internal class A5_2_RegistrationGuideUi(
    parentActivity: Activity,
    private val dateOfRegistrationText: SpannableStringBuilder,
    private val deviceNameText: SpannableStringBuilder,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_a5_2_registration_guide
) {
    private var dateOfRegistration: TextView? = null
    private var registeredDeviceName: TextView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dateOfRegistration = activity.findViewById<TextView>(R.id.hive_device_management_date_of_registration_content).apply {
            setText(dateOfRegistrationText)
        }

        registeredDeviceName = activity.findViewById<TextView>(R.id.hive_device_management_registered_device_name_content).apply {
            setText(deviceNameText)
        }

        refresh()
    }
}
