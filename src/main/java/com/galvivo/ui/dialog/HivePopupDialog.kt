/*
 * Builds the SDK's popup from a parameter bag. Builder setters fill HivePopupDialogParams; create
 * then constructs the dialog, and bind inflates the layout, copies the dialog type, and fills or
 * hides each text and button by resource name. Subclasses reuse this path by overriding
 * Builder.create and calling bind, as HiveDefaultPopupDialog does.
 */
package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams.NativeDialogType
import com.galvivo.ui.view.HiveAnimationButton

/**
 * The SDK's native popup (layout hive_default_popup_dialog): a title, a message and up to three
 * buttons (main, sub and the X in the corner). Each button runs its action and then dismisses the
 * dialog, so a dismiss listener sees what the action did.
 */
open class HivePopupDialog internal constructor(context: Context) :
    Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * A plain holder the Builder writes into. A null title, message or button hides that part, and
     * cancelable defaults to true.
     */
    class HivePopupDialogParams {
        enum class NativeDialogType { DEFAULT, BLACKLIST, PROMOTION_REVIEW }

        var title: CharSequence? = null
        var message: CharSequence? = null
        var mainButton: Pair<String?, ((View?) -> Unit)?>? = null
        var subButton: Pair<String?, ((View?) -> Unit)?>? = null
        var closeButton: Pair<String?, ((View?) -> Unit)?>? = null
        var dialogType = NativeDialogType.DEFAULT
        var cancelable = true
        var dismissListener: DialogInterface.OnDismissListener? = null
    }

    /**
     * Callers read this to tell which kind of popup this is; only bind sets it.
     */
    var dialogType = NativeDialogType.DEFAULT
        private set

    /**
     * Looks a view up by its resource name. It returns null when the name does not resolve or the
     * layout lacks that view, and every caller accepts null.
     */
    private fun part(name: String): View? = findViewById(Resource.getViewId(context, name))

    /** A text or button the builder was not given stays hidden. */
    private fun showText(name: String, text: CharSequence?) {
        (part(name) as? TextView)?.let {
            // A missing view, or one that is not a TextView, is skipped by the as? cast above.
            if (text == null) it.visibility = View.GONE else it.text = text
        }
    }

    private fun showButton(name: String, button: Pair<String?, ((View?) -> Unit)?>?) {
        // A layout without this button is skipped silently.
        val view = part(name) ?: return
        if (button == null) {
            view.visibility = View.GONE
            return
        }
        // The action runs before dismiss, so the dismiss listener fires after the action's
        // effects. A null action still dismisses.
        val onClick = { v: View? ->
            button.second?.invoke(v)
            dismiss()
        }
        // Views other than TextView get the label only as their content description, as the close
        // X does.
        if (view is TextView) view.text = button.first else view.contentDescription = button.first
        // HiveAnimationButton takes the whole touch gesture, so it reports clicks on its own listener.
        if (view is HiveAnimationButton) view.setOnClickedListener { onClick(view) } else view.setOnClickListener { onClick(it) }
    }

    /**
     * Must run once, right after construction. setContentView comes first so that the part lookups
     * below find views in this layout.
     */
    protected fun bind(params: HivePopupDialogParams) {
        setContentView(Resource.getLayoutId(context, "hive_default_popup_dialog"))
        dialogType = params.dialogType
        showText("hive_default_popup_dialog_title", params.title)
        showText("hive_default_popup_dialog_message", params.message)
        showButton("hive_default_popup_dialog_main_button", params.mainButton)
        showButton("hive_default_popup_dialog_sub_button", params.subButton)
        showButton("hive_default_popup_dialog_close_button", params.closeButton)
        // With cancelable false, back presses and outside touches do not close the popup; only the
        // buttons or code can.
        setCancelable(params.cancelable)
        // A null listener leaves the dialog with no dismiss listener.
        setOnDismissListener(params.dismissListener)
    }

    open class Builder(protected val context: Context) {
        /**
         * Each Builder has one params object, so calling create twice binds both dialogs to the
         * same values and click lambdas.
         */
        protected val params = HivePopupDialogParams()

        fun setTitle(title: CharSequence?): Builder = apply { params.title = title }

        fun setMessage(message: CharSequence?): Builder = apply { params.message = message }

        /**
         * A null string clears the message, which hides the message view.
         */
        fun setHtmlMessage(htmlMessage: String?): Builder =
            apply { params.message = htmlMessage?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) } }

        fun setMainButton(btnText: String?, clickListener: ((View?) -> Unit)?): Builder =
            apply { params.mainButton = Pair(btnText, clickListener) }

        fun setSubButton(btnText: String?, clickListener: ((View?) -> Unit)?): Builder =
            apply { params.subButton = Pair(btnText, clickListener) }

        /** The X in the corner; its text is only its description. */
        fun setCloseButton(btnText: String?, clickListener: ((View?) -> Unit)?): Builder =
            apply { params.closeButton = Pair(btnText, clickListener) }

        fun setDialogType(dialogType: NativeDialogType): Builder = apply { params.dialogType = dialogType }

        fun setCancelable(cancelable: Boolean): Builder = apply { params.cancelable = cancelable }

        fun setDismissListener(listener: DialogInterface.OnDismissListener?): Builder =
            apply { params.dismissListener = listener }

        /**
         * Subclass builders override this to construct their own dialog class while reusing bind.
         */
        open fun create(): HivePopupDialog = HivePopupDialog(context).also { it.bind(params) }
    }
}
