/*
 * Shows the promotion's popup on the shared hive_default_popup_dialog layout. The layout is set in
 * init, so every part can be looked up by the time Builder.create copies its stored title,
 * message, buttons and type onto the new dialog. Each part the builder left unset is hidden.
 * Unlike HivePopupDialog, it has no cancelable or dismiss-listener setting, so back presses follow
 * Dialog's default behaviour.
 */
package com.galvivo.ui.promotion

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType
import com.galvivo.ui.view.HiveAnimationButton

/**
 * The promotion popup (exit, review): a title, a message and up to three buttons. Each button
 * runs its action and then dismisses the dialog.
 */
class PromotionPopupDialog private constructor(activity: Activity) :
    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * Set only by Builder.create; callers read it to tell which popup this is.
     */
    var dialogType: NativeDialogType = NativeDialogType.DEFAULT
        private set

    init {
        // Runs before any showText or showButton call, since both look parts up inside this
        // layout.
        setContentView(Resource.getLayoutId(activity, "hive_default_popup_dialog"))
    }

    private fun part(activity: Activity, name: String): View? = findViewById(Resource.getViewId(activity, name))

    private fun showText(activity: Activity, name: String, text: String?) {
        (part(activity, name) as? TextView)?.let {
            // A null text hides the view; a missing view, or one that is not a TextView, is
            // skipped.
            if (text == null) it.visibility = View.GONE else it.text = text
        }
    }

    /** A button the builder was not given stays hidden. */
    private fun showButton(activity: Activity, name: String, button: Pair<String?, ((View?) -> Unit)?>?) {
        val view = part(activity, name) ?: return
        if (button == null) {
            view.visibility = View.GONE
            return
        }
        // Non-text views such as the X get the label only as a content description.
        if (view is TextView) view.text = button.first else view.contentDescription = button.first
        // The action always receives this button's view, whatever the click handler is given.
        // dismiss always follows, even when the action is null.
        val click = {
            button.second?.invoke(view)
            dismiss()
        }
        // HiveAnimationButton reports clicks through its own listener, so it is wired separately
        // from plain views.
        if (view is HiveAnimationButton) view.setOnClickedListener { click() } else view.setOnClickListener { click() }
    }

    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var message: String? = null
        private var mainButton: Pair<String?, ((View?) -> Unit)?>? = null
        private var subButton: Pair<String?, ((View?) -> Unit)?>? = null
        private var closeButton: Pair<String?, ((View?) -> Unit)?>? = null
        private var dialogType = NativeDialogType.DEFAULT

        fun setTitle(title: String?): Builder = apply { this.title = title }

        fun setMessage(message: String?): Builder = apply { this.message = message }

        fun setMainButton(text: String?, onClick: ((View?) -> Unit)?): Builder = apply { mainButton = Pair(text, onClick) }

        fun setSubButton(text: String?, onClick: ((View?) -> Unit)?): Builder = apply { subButton = Pair(text, onClick) }

        /** The X in the corner; its text is only its description. */
        fun setCloseButton(text: String?, onClick: ((View?) -> Unit)?): Builder = apply { closeButton = Pair(text, onClick) }

        fun setDialogType(dialogType: NativeDialogType): Builder = apply { this.dialogType = dialogType }

        /**
         * Each call builds a fresh dialog from the builder's current values. Every dialog built
         * this way shares the same click lambdas.
         */
        fun create(): PromotionPopupDialog = PromotionPopupDialog(activity).also { dialog ->
            dialog.dialogType = dialogType
            dialog.showText(activity, "hive_default_popup_dialog_title", title)
            dialog.showText(activity, "hive_default_popup_dialog_message", message)
            dialog.showButton(activity, "hive_default_popup_dialog_main_button", mainButton)
            dialog.showButton(activity, "hive_default_popup_dialog_sub_button", subButton)
            dialog.showButton(activity, "hive_default_popup_dialog_close_button", closeButton)
        }
    }
}
