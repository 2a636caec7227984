/*
 * Shows an error code and offers a customer-support link. onCreate writes the code in square
 * brackets, so "E1" shows as "[E1]", and wires the link so that a tap logs and calls
 * onContactCustomerSupport. The listener is invoked only when it is an OnErrorGuideListener.
 * Because the base-typed show overload is a no-op, show must be called with that listener type.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import com.galvivo.ui.effect.setVisibleEffect

/**********************************************
 *  A6 - Error Guide
 *************************************************/

internal class A6_ErrorGuideUi(
    parentActivity: Activity,
    private val errorCodeText: String,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_a6_error_guide
) {
    private var errorCode: TextView? = null
    private var customerSupport: TextView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        errorCode = activity.findViewById<TextView>(R.id.hive_device_management_error_code).apply {
            text = "[$errorCodeText]"
        }

        customerSupport = activity.findViewById<TextView>(R.id.hive_device_management_contact_customer_support).apply {
            setVisibleEffect(1f, 0.8f) {
                Logger.d("[DeviceManagement] $tag - customerSupport()")
                onContactCustomerSupport()
            }
        }

        refresh()
    }

    /**
     * Posting to the main looper defers the callback until after the click handler has returned.
     */
    fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnErrorGuideListener)?.onContactCustomerSupport()
        }
    }

    override fun show(listener: OnBaseButtonListener?) = Unit

    fun show(listener: OnErrorGuideListener) {
        super.show(listener)
    }
}
