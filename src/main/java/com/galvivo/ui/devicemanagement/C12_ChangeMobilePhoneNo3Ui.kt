/*
 * Runs a phone-number change screen: it shows a masked current number, lets the user pick a
 * country code and type a new number, requests a verification code, then takes the code and a
 * checkbox before the change can go ahead. The listener's onSend and the base class's onActive
 * receive the entered values in Bundles, and setSendError and setChangeError feed the results back
 * in. Every UI change goes through boolean flags that refresh() turns into view state on the UI
 * thread. A three-minute CountDownTimer is built in onCreate but only started by a successful
 * send, and it re-enables resending after 30 seconds.
 */
package com.galvivo.ui.devicemanagement

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

/**
 * hiddenPhoneNumberText is shown as-is in a read-only TextView; the layout resource is handed to
 * the base class.
 */
internal class C12_ChangeMobilePhoneNo3Ui(
    parentActivity: Activity,
    private val hiddenPhoneNumberText: String
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c12_change_mobile_phone_no_3) {

    private var hiddenPhoneNumber: TextView? = null
    private var spinner: Spinner? = null
    private var inputNewPhoneNumber: EditText? = null

    /**
     * Gates the spinner, the number field and whether typing can change the send button. It starts
     * true so the first request is possible.
     */
    internal var isInputNumberActive = true
    /**
     * Starts false, so the send button stays inactive until the number field holds non-blank text.
     */
    private var isSendActive = false
    private var isSendError = false
    private var sendErrorMessage: String? = null

    /**
     * The code field stays disabled until setSendError(false) sets this. Nothing in this class
     * sets it back to false.
     */
    private var isInputAuthCodeActive = false
    private var isChangeError = false
    private var changeErrorMessage: String? = null

    /**
     * Together with isInputNotEmpty, this decides the base class's isActive in refresh().
     */
    internal var isChecked = false
    private var isInputNotEmpty = false

    private var errorMessage1: TextView? = null
    private var send: TextView? = null

    private var timeLimit: TextView? = null
    /**
     * Holds the latest countdown text, such as "2:05", or the expiry string once the timer
     * finishes.
     */
    private var timeTick = ""

    private var errorMessage2: TextView? = null

    private var authCodeInput: EditText? = null
    private var checkLayout: ConstraintLayout? = null
    private var checkButton: AppCompatImageView? = null
    private var checkText: TextView? = null

    private var moreButton: AppCompatImageView? = null

    private var countDownTimer: CountDownTimer? = null

    internal fun onMore() {
        (listener as? OnChangeMobilePhoneNo3Listener)?.onMore()
    }

    @SuppressLint("CheckResult")
    internal fun onSend() {
        // A null view or null text becomes the string "null" through Kotlin's nullable toString.
        val phoneCode = spinner?.selectedItem.toString()
        val phoneNumber = inputNewPhoneNumber?.text.toString()
        val bundle = Bundle()
        bundle.putString("phoneCode", phoneCode)
        bundle.putString("phoneNumber", phoneNumber)

        // 발송 버튼 비활성화
        isInputNumberActive = false
        // Locking entry and the send button before calling the listener stops a second tap from
        // sending again. setSendError or a timer tick unlocks them later.
        isSendActive = false
        isSendError = false
        refresh()

        // Posting to the main looper runs the listener after this click handler and the refresh
        // above have returned.
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo3Listener)?.onSend(bundle)
        }
    }

    /**
     * Runs through runOnUiThread so views are touched on the main thread. If launchActivity is
     * null, the timer is not cancelled and nothing changes.
     */
    private fun setTimerCancel() {
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            timeLimit?.visibility = View.GONE
            refresh()
        }
    }

    private fun setTimerReset() {
        launchActivity?.runOnUiThread {
            countDownTimer?.cancel()
            // Cancelling and then starting restarts the countdown from the full 180 seconds
            // instead of resuming it.
            countDownTimer?.start()
            timeLimit?.visibility = View.VISIBLE
            // Clears any code typed for the previous request, and the line below clears its error.
            authCodeInput?.setText("")

            isChangeError = false
            refresh()
        }
    }

    override fun finish() {
        // Stops the ticks, which would otherwise keep calling refresh() after the screen closes.
        countDownTimer?.cancel()
        super.finish()
    }

    /**
     * This override does nothing and never calls super, so showing the screen needs the typed
     * overload below. onMore and onSend cast listener to OnChangeMobilePhoneNo3Listener and do
     * nothing if the cast fails.
     */
    override fun show(listener: OnBaseButtonListener?) {
        // ChangeMobilePhoneNo3Listener를 이용해서 show 하도록 재 정의 함. 따라서 미구현 함.
    }

    @SuppressLint("CheckResult")
    fun show(listener: OnChangeMobilePhoneNo3Listener?) {
        super.show(listener)
    }

    @SuppressLint("CheckResult")
    override fun onActive() {
        // The code typed by the user is passed to listener.onActive under the key "code".
        val code = authCodeInput?.text.toString()
        val bundle = Bundle()
        bundle.putString("code", code)

        // Clears the previous change error before the new attempt, so a stale message is not shown
        // while waiting.
        isChangeError = false
        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(bundle)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        this.hiddenPhoneNumber = activity.findViewById<TextView>(R.id.hive_device_management_non_editable).apply {
            text = hiddenPhoneNumberText
        }

        this.spinner = activity.findViewById<Spinner>(R.id.hive_device_management_phone_code_spinner).apply {
            adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.phone_code_array,
                R.layout.hive_device_management_a3_spinner_item
            )
            // Index 0 of phone_code_array is preselected.
            setSelection(0)
        }

        this.inputNewPhoneNumber = activity.findViewById<EditText>(R.id.hive_device_management_button_input_1).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Text made only of whitespace counts as empty.
                    val enabled = if (s == null) false else !s.isBlank()
                    // Typing only changes the button while number entry is unlocked. The
                    // inequality check skips refresh() when the state is unchanged.
                    if (isInputNumberActive && isSendActive != enabled) {
                        isSendActive = enabled
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        this.errorMessage1 = activity.findViewById<TextView>(R.id.hive_device_management_error_message_1).apply {
            this.visibility = View.GONE
        }

        this.send = activity.findViewById<TextView>(R.id.hive_device_management_send_verification_code_button).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - sendButton()")
                onSend()
            }
        }

        this.timeLimit = activity.findViewById<TextView>(R.id.hive_device_management_time_limit).apply {
            this.text = timeTick
        }

        this.authCodeInput = activity.findViewById<EditText>(R.id.hive_device_management_button_input_2).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val enabled = if (s == null) false else !s.isBlank()
                    // Unlike the number field, this watcher is not gated by any active flag.
                    if (isInputNotEmpty != enabled) {
                        isInputNotEmpty = enabled
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        errorMessage2 = activity.findViewById<TextView>(R.id.hive_device_management_error_message_2).apply {
            this.visibility = View.GONE
        }
        // The layout, the image and the subtitle all flip the same isChecked flag, so tapping any
        // of them toggles the checkbox.
        checkLayout = activity.findViewById<ConstraintLayout>(R.id.hive_device_management_check_layout).apply {
            this.setOnClickListener {
                Logger.d("[DeviceManagement] $tag - checkButton()")
                isChecked = !isChecked
                refresh()
            }
        }
        checkButton = activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_check).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - checkButton()")
                isChecked = !isChecked
                refresh()
            }
        }
        checkText = activity.findViewById<TextView>(R.id.hive_device_management_sub_title).apply {
            setVisibleEffect(
                fromAlpha = 1f,
                toAlpha = 0.8f
            ) {
                Logger.d("[DeviceManagement] $tag - checkText()")
                isChecked = !isChecked
                refresh()
            }
        }
        moreButton = activity.findViewById<AppCompatImageView>(R.id.hive_device_management_btn_more).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] $tag - moreButton()")
                onMore()
            }
        }
        // The timer is created once and is not started here. Only setTimerReset starts it.
        if (countDownTimer == null) {
            // The timer runs for 180000 ms in total and ticks every 1000 ms.
            countDownTimer = object : CountDownTimer(180000L, 1000L) {
                override fun onFinish() {
                    launchActivity?.apply {
                        runOnUiThread {
                            // On expiry, the countdown label is replaced by a string resource and
                            // a change error is raised with another resource.
                            timeTick = getText(R.string.hive_device_management_122).toString()
                            timeLimit?.text = timeTick
                            setChangeError(true, getText(R.string.hive_device_management_147).toString())
                        }
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Worked example: 125400 ms left gives sec 125, then m = 2 and s = 5, which
                    // formats to "2:05". Seconds of 9 or less get a leading zero.
                    val sec = millisUntilFinished / 1000L
                    val m = sec / 60
                    val s = sec % 60L
                    timeTick = "$m:${ if (s <= 9L) "0$s" else s }"

                    launchActivity?.apply {
                        runOnUiThread {
                            timeLimit?.text = timeTick

                        }


                    }

                    // 30초 이상 경과 시 재전송 버튼 활성화
                    if (sec < 150L) {
                        // sec below 150 means more than 30 of the 180 seconds have passed. From
                        // then on, every tick unlocks number entry and the send button again, even
                        // if the number field is blank.
                        isInputNumberActive = true
                        isSendActive = true
                    }

                    // Called on every tick so the unlocked flags reach the views.
                    refresh()
                }
            }
        }

        refresh()
    }

    override fun refresh() {
        // While hidden, refresh() does nothing. Flag changes made meanwhile only appear at the
        // next refresh after the screen is shown.
        if (isShowing == false) {
            Logger.d("[${tag}] refresh, is not showing")
            return
        }
        launchActivity?.apply {
            runOnUiThread {
                // 휴대폰 번호 입력 필드 및 재전송 요청 버튼 초기 설정
                spinner?.isEnabled = isInputNumberActive
                inputNewPhoneNumber?.isEnabled =isInputNumberActive

                if (isSendActive) {
                    send?.isEnabled = true

                    // Each state resolves a theme attribute to a resource id and loads that
                    // drawable or colour, so the colours come from the current theme.
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonActive, this, true)
                        ContextCompat.getDrawable(this@apply, resourceId)
                    }.also {
                        send?.background = it
                    }
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorActive, this, true)
                        ContextCompat.getColor(this@apply, resourceId)
                    }.also {
                        send?.setTextColor(it)
                    }
                } else {
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonInActive, this, true)
                        ContextCompat.getDrawable(this@apply, resourceId)
                    }.also {
                        send?.background = it
                    }
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorInActive, this, true)
                        ContextCompat.getColor(this@apply, resourceId)
                    }.also {
                        send?.setTextColor(it)
                    }

                    send?.isEnabled = false
                }

                if (isSendError) {
                    errorMessage1?.apply {
                        // If no message was given, a default string resource is shown instead.
                        text = sendErrorMessage ?: launchActivity?.getString(R.string.hive_device_management_130)
                        visibility = View.VISIBLE
                    }
                } else {
                    errorMessage1?.visibility = View.GONE
                }

                // 인증번호 입력 필드
                authCodeInput?.isEnabled = isInputAuthCodeActive

                if (isChangeError) {
                    errorMessage2?.apply {
                        // Uses the same default string as the send error when no message is given.
                        text = changeErrorMessage ?: launchActivity?.getString(R.string.hive_device_management_130)
                        visibility = View.VISIBLE
                    }
                } else {
                    errorMessage2?.visibility = View.GONE
                }

                if (isChecked) {
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOn, this, true)
                        ContextCompat.getDrawable(this@apply, resourceId)
                    }.also {
                        checkButton?.setImageDrawable(it)
                    }
                } else {
                    TypedValue().run {
                        theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOff, this, true)
                        ContextCompat.getDrawable(this@apply, resourceId)
                    }.also {
                        checkButton?.setImageDrawable(it)
                    }
                }

                // 휴대폰 변경 버튼
                isActive = isInputNotEmpty && isChecked

                // Must run after isActive is set just above, which is true only when the code
                // field is non-blank and the checkbox is on.
                super.refresh()
            }
        }
    }

    /**
     * Sets or clears the error shown under the code field. Passing no message falls back to the
     * default text.
     */
    fun setChangeError(isError: Boolean, message: String? = null) {
        isChangeError = isError
        changeErrorMessage = message
        refresh()
    }

    /**
     * On error, the timer is cancelled and number entry and sending reopen for a retry. On
     * success, the countdown restarts, number entry locks, and the code field opens.
     */
    fun setSendError(isError: Boolean, message: String? = null) {
        when (isError) {
            true -> { // 재 전송 에러
                setTimerCancel()
                isInputNumberActive = true
                isSendActive = true
            }
            else -> { // 재 전송 정상
                setTimerReset()
                isInputNumberActive = false
                isSendActive = false

                isInputAuthCodeActive = true
            }
        }
        isSendError = isError
        // Stored even when isError is false, but refresh() shows it only while isSendError is
        // true.
        sendErrorMessage = message

        refresh()
    }
}
