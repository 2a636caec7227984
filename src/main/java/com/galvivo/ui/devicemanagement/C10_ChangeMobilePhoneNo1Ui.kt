/*
 * Shows the masked phone number on the first phone-change screen and, when activated, hands the
 * same masked text to the listener in a Bundle under the key blindPhoneNumber.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvivo.ui.R

internal class C10_ChangeMobilePhoneNo1Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c10_change_mobile_phone_no_1) {
    override fun onActive() {
        val data = Bundle()
        data.putString("blindPhoneNumber", hiddenPhoneNumberText)

        // Posting to the main looper makes the listener run on the UI thread after onActive
        // returns, whichever thread called it.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive(data)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        phoneNumber = (activity.findViewById<View>(R.id.hive_device_management_phone_number) as TextView).apply {
            text = hiddenPhoneNumberText
        }

        refresh()
    }

    private var phoneNumber: TextView? = null
}
