/*
 * Runs a phone-identity screen with a country-code spinner, a number field and a hidden error
 * line. Typing sets `isActive` to whether the number is non-blank and refreshes only when that
 * flag flips. `onActive` packs the selected code and the typed number into a `Bundle` under
 * "phoneCode" and "phoneNumber", clears the error and posts the bundle to the listener on the main
 * looper. Callers report failures back through `setError`, which stores the flag and an optional
 * message and refreshes.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R

internal class A3_VerifyIdentityUi (
    parentActivity: Activity,
) : A0_BaseDeviceManagementUi(
    parentActivity,
    R.layout.hive_device_management_a3_verify_identity
) {
    private var spinner: Spinner? = null
    private var inputButton: EditText? = null
    private var errorMessage: TextView? = null

    private var isError: Boolean = false
    /**
     * Null means `refresh` shows the default error string resource instead.
     */
    private var message: String? = null

    override fun onActive() {
        // The code sent is the spinner item's text as listed in `phone_code_array`.
        val phoneCode = spinner?.selectedItem.toString()

        val phoneNumber = inputButton?.text.toString()

        val bundle = Bundle().apply {
            putString("phoneCode", phoneCode)
            putString("phoneNumber", phoneNumber)
        }
        // Clears any earlier error before handing off, so a retry starts with the message hidden.
        isError = false
        refresh()

        // Posting runs the listener after `onActive` returns, on the main thread, instead of
        // inside it.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // SPINNER
        (activity.findViewById<View>(R.id.hive_device_management_phone_code_spinner) as Spinner).let { view ->
            val adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.phone_code_array,
                R.layout.hive_device_management_a3_spinner_item
            )
            view.adapter = adapter
            // The first entry of the array is the default country code.
            view.setSelection(0)
            spinner = view
        }

        // EDIT_TEXT
        (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText).let { view ->
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only input counts as empty, so "  " gives false.
                    val isActive = s?.isNotBlank() == true
                    // Comparing first avoids a refresh on every keystroke; it only fires when
                    // input goes from empty to filled or back.
                    if (this@A3_VerifyIdentityUi.isActive != isActive) {
                        this@A3_VerifyIdentityUi.isActive = isActive
                        refresh()
                    }
                }
            })
            inputButton = view
        }

        // TEXT_VIEW
        (activity.findViewById<View>(R.id.hive_device_management_error_message) as TextView).let { view ->
            view.visibility = View.GONE
            errorMessage = view
        }

        // 초기 상태 설정
        refresh()
    }

    override fun refresh() {
        // The base refresh runs before the showing check, so it happens even while the screen is
        // hidden.
        super.refresh()

        if (isShowing) {
            launchActivity?.let { activity ->
                activity.runOnUiThread {
                    errorMessage?.let {
                        // Falls back to the default error text when no message was given.
                        it.text = message ?: launchActivity?.getString(R.string.hive_device_management_130)
                    }

                    errorMessage?.visibility = if (isError) View.VISIBLE else View.GONE
                }
            }
        } else {
            Logger.d("[${tag}] refresh, is not showing")
        }
    }

    // 에러 상태 업데이트 함수
    fun setError(isError: Boolean, message: String? = null) {
        this.isError = isError
        this.message = message
        refresh()
    }
}
