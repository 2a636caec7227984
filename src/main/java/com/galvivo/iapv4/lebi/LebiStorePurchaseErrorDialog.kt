/*
 * Builds a themed one-button popup saying a purchase failed, and reports back through a callback
 * when the popup closes. The dialog is created once in the constructor and is only shown or
 * dismissed later.
 */
package com.galvivo.iapv4.lebi

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.galvivo.ui.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

internal class LebiStorePurchaseErrorDialog {

    private val textTitle = ""
    private var textMessage: String
    private var textBtn: String

    private val lebiPurchaseErrorDialog: HiveDefaultPopupDialog

    constructor(context: Context, listener: () -> Unit) {
        // Missing string resources fall back to empty text instead of failing.
        textMessage = Resource.getString("hive_lebistore_purchase_error_dialog_message") ?: ""
        textBtn = Resource.getString("hive_lebistore_purchase_error_dialog_btn") ?: ""
        val builder = HiveDefaultPopupDialog.Builder(context)
        val messageColor = if(Configuration.hiveTheme == Configuration.HiveTheme.hiveLight) "#627793" else "#828FAB"
        val htmlMessage = "<font color=\""+ messageColor + "\">" +textMessage + "</font>"
        builder.setTitle(textTitle)
        builder.setHtmlMessage(htmlMessage)
        builder.setMainButton(btnText = textBtn,  clickListener = {} )
        // The caller's listener is attached to dismissal, not to the button, so it runs whenever
        // the dialog closes.
        builder.setDismissListener {
            listener.invoke()
        }
        lebiPurchaseErrorDialog = builder.create()
    }

    fun dismiss() {
        lebiPurchaseErrorDialog.dismiss()
    }

    fun show() {
        // Posting to the main looper lets show be called from any thread, while dismiss is not
        // posted and runs on the caller's thread.
        Handler(Looper.getMainLooper()).post { lebiPurchaseErrorDialog.show() }
    }

}
