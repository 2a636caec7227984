/*
 * Drives the verification-code entry screen: it shows the phone number, runs a three-minute
 * countdown that also controls the resend link, and shows or hides an inline error message.
 * onCreate binds the views and starts the timer once per instance. Each tick rewrites the
 * remaining-time label and toggles resend, and expiry enables resend and raises an error. The
 * isError and message fields are the shared state that refresh turns into the error label, so
 * setError, onActive and setTimerReset change them and then call refresh. Listener callbacks are
 * posted to the main looper instead of being called inline.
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
import com.galvivo.ui.devicemanagement.model.OnVerifyIdentityListener
import com.galvivo.ui.effect.setVisibleEffect

/**********************************************
 *  A4 - Verify Identity (Authentication Code)
 *************************************************/

internal class A4_VerifyIdentityAuthCodeUi(
    parentActivity: Activity,
    private val phoneNumberText: String,
) : A0_BaseDeviceManagementUi(
    parentActivity = parentActivity,
    layoutResId = R.layout.hive_device_management_a4_verify_identity_auth_code
) {
    private var phoneNumber: TextView? = null
    private var inputButton: EditText? = null
    private var resend: TextView? = null
    private var timeLimit: TextView? = null
    /**
     * Last formatted remaining time, kept so that onCreate can put the current value back into the
     * label; it stays empty until the first tick.
     */
    private var timeTick = ""

    /**
     * Read by refresh to decide whether the error label is visible, while message supplies its
     * text and falls back to a default string when null.
     */
    private var isError = false
    private var message: String? = null
    private var errorMessage: TextView? = null

    /**
     * Created at most once per instance in onCreate, cancelled in finish and restarted by
     * setTimerReset.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Cancelling first stops onTick and onFinish from updating views after the screen has
     * finished.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    /**
     * Reads the typed code before changing state, clears any shown error, and only then hands the
     * code to the listener under the key "code" in a later main-looper message.
     */
    override fun onActive() {
        val authCode = inputButton?.text.toString()
        val bundle = Bundle().apply { putString("code", authCode) }
        isError = false
        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        phoneNumber = activity.findViewById<TextView>(R.id.hive_device_management_phone_number).apply {
            text = phoneNumberText
        }

        timeLimit = activity.findViewById<TextView>(R.id.hive_device_management_time_limit).apply {
            text = timeTick
        }

        inputButton = activity.findViewById<EditText>(R.id.hive_device_management_button_input).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val isInput = s != null && !s.isBlank()
                    // Only a switch between blank and non-blank input flips isActive and
                    // refreshes; whitespace-only text counts as blank.
                    if (isActive != isInput) {
                        isActive = isInput
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        resend = activity.findViewById<TextView>(R.id.hive_device_management_btn_resend).apply {
            setVisibleEffect(1f, 0.8f) {
                Logger.d("[DeviceManagement] $tag - resend()")
                // Disabling resend at once blocks further taps until a tick, expiry or setError
                // enables it again.
                resendActive(false)
                onResend()
            }
        }

        errorMessage = activity.findViewById<TextView>(R.id.hive_device_management_error_message).apply {
            visibility = View.GONE
        }

        // The null check keeps a repeated onCreate from starting a second timer alongside the
        // first.
        if (countDownTimer == null) {
            // Counts down 180 s in 1 s steps.
            countDownTimer = object : CountDownTimer(180_000, 1_000) {
                override fun onFinish() {
                    Logger.d("[$tag] countDownTimer onFinish()")
                    // On expiry the label gets a fixed string, resend is enabled and the expiry
                    // error is shown.
                    launchActivity?.let {
                        it.runOnUiThread {
                            timeTick = it.getText(R.string.hive_device_management_122).toString()
                            timeLimit?.text = timeTick

                            resendActive(true)
                            setError(true, it.getText(R.string.hive_device_management_147).toString())
                        }
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: 125_400 ms left gives time 125 by integer division, minute 2
                    // and second 5, so the label reads "2:05"; seconds under ten are zero-padded.
                    val time = millisUntilFinished / 1_000
                    val m = 60L
                    val minute = time / m
                    val second = time % m
                    timeTick = "$minute:${if (second <= 9) { "0$second" } else { second }}"
                    Logger.d("[$tag] countDownTimer onTick() - $timeTick")

                    launchActivity?.runOnUiThread {
                        timeLimit?.text = timeTick
                    }

                    // resend becomes available once fewer than 150 seconds remain
                    resendActive(time < 150)
                }
            }
            countDownTimer?.start()
        }

        refresh()
    }

    /**
     * Touches the error label only while the screen is showing; a null message falls back to a
     * default string.
     */
    override fun refresh() {
        super.refresh()
        if (isShowing) {
            launchActivity?.runOnUiThread {
                errorMessage?.text = message ?: launchActivity?.getString(R.string.hive_device_management_120)

                if (isError) {
                    errorMessage?.visibility = View.VISIBLE
                } else {
                    errorMessage?.visibility = View.GONE
                }
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

    /**
     * Nothing happens if the listener is not an OnVerifyIdentityListener.
     */
    fun onResend() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnVerifyIdentityListener)?.onResend()
        }
    }

    /**
     * Sets the enabled state, then resolves the theme attribute for the active or inactive color
     * to a color resource, all on the UI thread; it does nothing without a launchActivity.
     */
    internal fun resendActive(active: Boolean) {
        launchActivity?.let {
            it.runOnUiThread {
                resend?.isEnabled = active
                val typedValue = TypedValue().also { value ->
                    it.theme.resolveAttribute(
                        if (active) { R.attr.hiveDeviceManagementActiveResendFontColor } else { R.attr.hiveDeviceManagementInActiveResendFontColor },
                        value,
                        true,
                    )
                }
                val color = ContextCompat.getColor(it, typedValue.resourceId)
                resend?.setTextColor(color)
            }
        }
    }

    /**
     * The check reads the previous flag before it is overwritten, so resend is re-enabled only
     * when an error was already showing, whatever the new value is.
     */
    fun setError(isError: Boolean, message: String? = null) {
        Logger.w("[$tag] setError($isError, $message)")

        if (this.isError) {
            resendActive(true)
        }
        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * Cancel then start restarts the countdown from the full 180 s, so the next tick (179 s, not
     * below 150) disables resend again. Clearing the input lets the text watcher mark the screen
     * inactive, and the error flag is cleared while message is kept.
     */
    fun setTimerReset() {
        Logger.d("[$tag] setTimerReset")

        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            countDownTimer?.start()

            inputButton?.setText("")
            isError = false
            refresh()
        }
    }

    /**
     * The base-typed overload is a no-op, so callers must use the overload below with an
     * OnVerifyIdentityListener, the type onResend casts the listener to.
     */
    override fun show(listener: OnBaseButtonListener?) = Unit

    fun show(listener: OnVerifyIdentityListener) {
        super.show(listener)
    }
}
