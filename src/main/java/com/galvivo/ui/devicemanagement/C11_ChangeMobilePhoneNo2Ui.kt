/*
 * Runs the verification-code step of a phone number change: onCreate binds the views and, if no
 * timer exists yet, starts a three-minute countdown. Each tick redraws the remaining time and
 * decides whether resend is enabled. When the countdown ends, an expiry text and an error are
 * shown. onActive sends the typed code to the listener, and the resend and support buttons forward
 * to the OnChangeMobilePhoneNo2Listener methods, all posted to the main looper. The isError and
 * message fields hold the error state, which refresh draws into the error view; setError,
 * setVerifyError, setTimerReset and onActive change that state.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnChangeMobilePhoneNo2Listener
import com.galvivo.ui.effect.setVisibleEffect

internal class C11_ChangeMobilePhoneNo2Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c11_change_mobile_phone_no_2) {
    /**
     * Cancelling the countdown before the base finish stops further tick or finish callbacks from
     * touching views of a closed screen.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    override fun onActive() {
        val code = inputButton?.text.toString()

        val data = Bundle()
        data.putString("code", code)

        // Submitting a code clears any earlier error, so the message stays hidden until setError
        // or setVerifyError reports a new one.
        isError = false
        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(data)
        }
    }

    fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo2Listener)?.onContactCustomerSupport()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        phoneNumber = (activity.findViewById<View>(R.id.hive_device_management_phone_number) as TextView).apply {
            text = hiddenPhoneNumberText
        }

        timeLimit = (activity.findViewById<View>(R.id.hive_device_management_time_limit) as TextView).apply {
            text = timeTick
        }

        inputButton = (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The active state follows whether the field holds non-blank text, and refresh
                    // runs only when that state flips, such as on the first typed digit, not on
                    // every keystroke.
                    val isActive = !s.isNullOrBlank()
                    if (this@C11_ChangeMobilePhoneNo2Ui.isActive != isActive) {
                        this@C11_ChangeMobilePhoneNo2Ui.isActive = isActive
                        refresh()
                    }
                }
            })
        }

        resend = (activity.findViewById<View>(R.id.hive_device_management_btn_resend) as TextView).apply {
            // Pressing resend disables it at once, so it stays off until a later tick or an error
            // turns it back on.
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${this.tag} - resend()")
                resendActive(false)
                onResend()
            }
        }

        errorMessage = (activity.findViewById<View>(R.id.hive_device_management_error_message) as TextView).apply {
            visibility = View.GONE
        }

        customerSupport = (activity.findViewById<View>(R.id.hive_device_management_contact_customer_support) as TextView).apply {
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${this.tag} - customerSupport")
                onContactCustomerSupport()
            }
        }

        // The null check stops a repeated onCreate from starting a second timer, so the existing
        // one keeps running.
        if (countDownTimer == null) {
            // Counts down 180000 ms in steps of 1000 ms, which is three minutes.
            countDownTimer = object : CountDownTimer(180000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val remainingSeconds = millisUntilFinished / 1000
                    val minutes = remainingSeconds / 60
                    val seconds = remainingSeconds % 60
                    // For 125000 ms left: 125 s gives minutes 2 and seconds 5, shown as 2:05,
                    // because seconds up to 9 get a leading zero.
                    timeTick = "$minutes:${if (seconds <= 9) "0${seconds}" else "$seconds"}"

                    launchActivity?.runOnUiThread {
                        timeLimit?.text = timeTick
                    }
                    // Resend is enabled once fewer than 150 seconds remain, which is after about
                    // 30 seconds, and stays disabled before that.
                    resendActive(remainingSeconds < 150)
                }

                override fun onFinish() {
                    // If the activity is gone, the expiry text and the error are skipped.
                    val activity = launchActivity ?: return

                    activity.runOnUiThread {
                        timeTick = activity.getText(R.string.hive_device_management_122).toString()
                        timeLimit?.text = timeTick

                        resendActive(true)
                        setError(true, activity.getText(R.string.hive_device_management_147).toString())
                    }
                }
            }.apply { start() }
        }

        refresh()
    }

    /**
     * This empty override ignores a generic listener, so callers must use the overload below,
     * whose listener type lets the casts in onResend and onContactCustomerSupport succeed.
     */
    override fun show(listener: OnBaseButtonListener?) {
    }

    fun show(listener: OnChangeMobilePhoneNo2Listener) {
        super.show(listener as OnBaseButtonListener)
    }

    fun onResend() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo2Listener)?.onResend()
        }
    }

    override fun refresh() {
        super.refresh()

        // Views are updated only while the screen is showing; otherwise the call only logs.
        if (isShowing) {
            launchActivity?.runOnUiThread {
                errorMessage?.apply {
                    // When no message is set, the error view falls back to a default string
                    // resource.
                    text = message ?: launchActivity?.getString(R.string.hive_device_management_120)
                    visibility = if (isError) View.VISIBLE else View.GONE
                }
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

    fun setTimerReset() {
        val activity = launchActivity ?: return

        activity.runOnUiThread {
            // Cancelling and then starting runs the same timer again from the full three minutes,
            // and clearing the input prepares the field for the new code.
            countDownTimer?.cancel()
            countDownTimer?.start()
            inputButton?.setText("")
            isError = false

            refresh()
        }
    }

    fun setError(isError: Boolean, message: String? = null) {
        // The old isError is read before it is overwritten, so resend is enabled again only when
        // an error was already showing.
        if (this.isError) {
            resendActive(true)
        }
        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * Unlike setError, this method never changes the resend button state.
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        this.isError = isError
        this.message = message
        refresh()
    }


    /**
     * Sets the enabled flag and the text colour together on the UI thread, taking the colour from
     * the active or inactive attribute of the activity theme.
     */
    private fun resendActive(isActive: Boolean) {
        val activity = launchActivity ?: return

        activity.runOnUiThread {
            resend?.isEnabled = isActive
            val attrs = TypedValue()
            activity.theme.resolveAttribute(if (isActive) {
                R.attr.hiveDeviceManagementActiveResendFontColor
            } else {
                R.attr.hiveDeviceManagementInActiveResendFontColor
            }, attrs, true)
            val color = ContextCompat.getColor(activity, attrs.resourceId)


            resend?.setTextColor(color)
        }
    }
    private var isError = false
    private var timeTick = ""
    private var message: String? = null
    private var countDownTimer: CountDownTimer? = null
    private var inputButton: EditText? = null
    private var phoneNumber: TextView? = null
    private var timeLimit: TextView? = null
    private var errorMessage: TextView? = null
    private var resend: TextView? = null
    private var customerSupport: TextView? = null
}
