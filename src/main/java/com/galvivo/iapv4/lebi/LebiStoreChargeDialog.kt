/*
 * Shows a themed popup with a localized title and a message followed by the current Lebi balance,
 * and reports the user's choice once the popup closes. The two buttons only record whether
 * charging was chosen. The dismiss listener then calls onCharge or onCancel based on that flag.
 */
package com.galvivo.iapv4.lebi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvivo.ui.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class LebiStoreChargeDialog(context: Context, balance : Int, listener: LebiChargeListener?) {

    private val lebiChargeDialog: HiveDefaultPopupDialog

    private var textTitle :String
    private var textMessage : String
    private var textBtnLeft :String
    private var textBtnRight :String

    interface LebiChargeListener {
        fun onCancel()
        fun onCharge()
    }

    init {
        // A missing string resource becomes an empty string rather than failing construction.
        textTitle = Resource.getString("hive_lebistore_charge_dialog_title") ?: ""
        textMessage = Resource.getString("hive_lebistore_charge_dialog_message") ?: ""
        textBtnLeft = Resource.getString("hive_lebistore_charge_dialog_btn_left") ?: ""
        textBtnRight = Resource.getString("hive_lebistore_charge_dialog_btn_right") ?: ""

        val builder = HiveDefaultPopupDialog.Builder(context)

        var messageColor: String
        var balanceColor: String
        // hiveLight gets its own pair of message and balance colors; every other theme uses the
        // second pair.
        when (Configuration.hiveTheme) {
            Configuration.HiveTheme.hiveLight -> {
                messageColor = "#627793"
                balanceColor = "#E21212"
            }
            else -> {
                messageColor = "#828FAB"
                balanceColor = "#F25A5A"
            }
        }

        // HTML font tags color the message text and the balance separately, so a balance of 22 in
        // the light theme shows 22 in #E21212 after the message.
        val msg :String = "<font color=\"" + messageColor + "\">" + textMessage + "</font><font color=\"" + balanceColor + "\">" + balance + "<font>"

        builder.setTitle(textTitle)
        builder.setHtmlMessage(msg)
        builder.setSubButton(textBtnLeft) {isCharge = false }
        builder.setMainButton(textBtnRight) { isCharge = true }
        // Dismissal after the sub button, or any dismissal before the main button is pressed,
        // reports onCancel because isCharge starts false.
        builder.setDismissListener { if (isCharge) listener?.onCharge() else listener?.onCancel() }
        lebiChargeDialog = builder.create()
    }

    fun dismiss() {
        lebiChargeDialog.dismiss()
    }

    fun isShowing() : Boolean {
        return lebiChargeDialog.isShowing
    }

    /**
     * Posted to the main looper so show can be called from any thread; isShowing can still return
     * false right after this returns.
     */
    fun show() {
        Handler(Looper.getMainLooper()).post {
            lebiChargeDialog.show()
        }
    }

    private var isShowing = false
    /**
     * Declared after init, but only written by the button callbacks, which run after construction.
     */
    private var isCharge = false
}
