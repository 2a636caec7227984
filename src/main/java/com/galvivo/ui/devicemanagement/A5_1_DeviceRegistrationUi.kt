/*
 * Collects a device name for registration. The input is prefilled with the given default, and the
 * screen is active only while the text is non-blank. onActive sends the current text to the
 * listener in a bundle under the key "deviceName", posted to the main looper.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.galvivo.ui.R

/**********************************************
 *  A5-1 - Device Registration
 *************************************************/

internal open class A5_1_DeviceRegistrationUi(
    parentActivity: Activity,
    private val defaultDeviceName: String,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_a5_1_device_registration
) {
    private var inputButton: EditText? = null

    override fun onActive() {
        val deviceName = inputButton?.text.toString()
        val bundle = Bundle().apply { putString("deviceName", deviceName) }

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        inputButton = activity.findViewById<EditText>(R.id.hive_device_management_button_input).apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val isInput = s != null && !s.isBlank()
                        // Only a switch between blank and non-blank text flips isActive;
                        // whitespace-only counts as blank.
                        if (isActive != isInput) {
                            isActive = isInput
                            refresh()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

                // Set after the watcher is attached, so a non-blank default name runs the watcher
                // at once and makes the screen active.
                setText(defaultDeviceName)
            }

        refresh()
    }
}
