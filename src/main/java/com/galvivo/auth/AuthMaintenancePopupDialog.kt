/*
 * The whole layout is built in code from a Builder, which the dialog keeps and reads again on each
 * refresh. The builder's timer field is the shared countdown. show() starts a one-second tick on
 * the main-thread handler that decrements it and rewrites the message, and any dismissal clears
 * pending ticks. Because REMAINING_TIME_OVER is written back into the builder, its owner can tell
 * a timed-out close from a button or back-key close.
 */
package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType

/**
 * The maintenance and blacklist popup: a title, a message and up to three buttons (sub, main,
 * close). A button click runs its handler and then dismisses; with a timer, the popup closes by
 * itself when the remaining seconds run out and the builder's timer reads REMAINING_TIME_OVER.
 */
internal class AuthMaintenancePopupDialog private constructor(
    activity: Activity,
    private val builder: Builder
) : Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {

    /**
     * Carries the countdown ticks; the dismiss listener removes everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var messageView: TextView

    companion object {
        /**
         * Negative, so it can't be taken for remaining seconds; showMessage and show() treat it as
         * no timer.
         */
        const val REMAINING_TIME_OVER = -2
    }

    init {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
            setBackgroundColor(Color.WHITE)
        }
        layout.addView(TextView(activity).apply {
            text = builder.title
            setTextColor(Color.BLACK)
            textSize = 18f
        })
        messageView = TextView(activity).apply {
            setTextColor(Color.DKGRAY)
            setPadding(0, 24, 0, 24)
        }
        layout.addView(messageView)
        val buttons = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        // Buttons are added in this order, aligned to the end edge; unset ones are skipped, so the
        // row can be empty.
        for (button in listOf(builder.subButton, builder.mainButton, builder.closeButton)) {
            button ?: continue
            buttons.addView(Button(activity).apply {
                text = button.first
                setOnClickListener {
                    // The click handler runs before dismissal, so it still sees the timer as it
                    // was at the click, and the dismiss listener runs after it.
                    button.second.invoke()
                    dismiss()
                }
            })
        }
        layout.addView(buttons)
        setContentView(layout)
        // Fills the text once at construction; timer ticks refresh it afterwards.
        showMessage()

        // The back key cancels the dialog. Cancelling also dismisses it, so the cancel listener
        // runs and then the dismiss listener. Touches outside the dialog don't cancel it.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { builder.cancelListener?.invoke() }
        setOnDismissListener {
            // Clearing the handler here covers every way of closing, so no tick can decrement the
            // timer or dismiss again once the dialog is gone.
            handler.removeCallbacksAndMessages(null)
            builder.dismissListener?.invoke()
        }
    }

    /**
     * The blacklist layout shows the message as HTML; the default one as plain text. A running
     * timer is appended in seconds.
     */
    private fun showMessage() {
        // For BLACKLIST, markup such as <b>ban</b> in the message is shown as bold text.
        val message = if (builder.dialogType == NativeDialogType.BLACKLIST) {
            Html.fromHtml(builder.message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            builder.message
        }
        // For example, timer 30 puts a blank line and 30 under the message. At 0 or below,
        // including REMAINING_TIME_OVER, only the message is shown.
        messageView.text = if (builder.timer > 0) "$message\n\n${builder.timer}" else message
    }

    override fun show() {
        super.show()
        // A timer of 0 or less at show time starts no countdown, so the popup stays until a button
        // or the back key closes it.
        if (builder.timer > 0) {
            // Trace with timer 3: after 1 s it reads 2 and the text is redrawn, after 2 s it reads
            // 1, and after 3 s it reaches 0. It is then set to REMAINING_TIME_OVER and the popup
            // dismisses itself.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    builder.timer -= 1
                    if (builder.timer <= 0) {
                        builder.timer = REMAINING_TIME_OVER
                        dismiss()
                    } else {
                        showMessage()
                        // Each tick schedules the next only while time remains, so the chain ends
                        // by itself at zero.
                        handler.postDelayed(this, 1000)
                    }
                }
            }, 1000)
        }
    }

    /**
     * Collects the popup's settings. create hands this same builder to the dialog, so the dialog
     * reads the message from it on every tick and writes the countdown back into its timer.
     */
    class Builder(private val activity: Activity) {
        var title: String = ""
            private set
        var message: String = ""
            private set
        /**
         * Remaining seconds; 0 or less means no timer. REMAINING_TIME_OVER once it ran out.
         */
        var timer: Int = 0
        var dialogType: NativeDialogType = NativeDialogType.DEFAULT
        /**
         * Each button is its label and click action; null leaves the button out.
         */
        internal var mainButton: Pair<String, () -> Unit>? = null
        internal var subButton: Pair<String, () -> Unit>? = null
        internal var closeButton: Pair<String, () -> Unit>? = null
        internal var cancelListener: (() -> Unit)? = null
        /**
         * Runs on every close, whether by button, back key or timer, after the pending ticks have
         * been cleared.
         */
        internal var dismissListener: (() -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setMainButton(text: String, onClick: () -> Unit) = apply { mainButton = Pair(text, onClick) }

        fun setSubButton(text: String, onClick: () -> Unit) = apply { subButton = Pair(text, onClick) }

        fun setCloseButton(text: String, onClick: () -> Unit) = apply { closeButton = Pair(text, onClick) }

        fun setCancelListener(listener: () -> Unit) = apply { cancelListener = listener }

        fun setDissmissListener(listener: () -> Unit) = apply { dismissListener = listener }

        fun create(): AuthMaintenancePopupDialog = AuthMaintenancePopupDialog(activity, this)
    }
}
