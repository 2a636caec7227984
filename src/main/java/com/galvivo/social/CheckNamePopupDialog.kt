/*
 * Builds one two-button popup at construction, with texts looked up from Resource (empty when
 * missing), and sends the main button to onRetry and the sub button to onExit. show and dismiss
 * post onto the main looper, so they may be called off the main thread and run later, in posting
 * order.
 */
package com.galvivo.social

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class CheckNamePopupDialog(context: Context, listener: CheckNameListener) {
    private val message: String = Resource.getString("hive_social_check_name_dialog_message") ?: ""
    private val yesButtonMessage: String = Resource.getString("hive_social_check_name_dialog_yes_btn_message") ?: ""
    private val noButtonMessage: String = Resource.getString("hive_social_check_name_dialog_no_btn_message") ?: ""

    private val checkNamePopupDialog =
        HiveDefaultPopupDialog.Builder(context).run {
            setMessage(message)
            setMainButton(yesButtonMessage) { listener.onRetry() }
            setSubButton(noButtonMessage) { listener.onExit() }
            create()
        }

    fun show() = Handler(Looper.getMainLooper()).post { checkNamePopupDialog.show() }
    fun dismiss() = Handler(Looper.getMainLooper()).post { checkNamePopupDialog.dismiss() }

    interface CheckNameListener {
        fun onRetry()
        fun onExit()
    }
}
