/*
 * Builds a popup with a localized error message and an OK button at construction time, and routes
 * the close button, the OK button and any dismissal to the same optional listener's onClose.
 * show() defers display to the main thread.
 */
package com.galvivo.promotion

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class EngagementErrorDialog(context: Context, listener: EngagementErrorDialogListener?) {
    private val textMessage = Resource.getString("hive_promotion_ue_errordialog_message").orEmpty()
    private val closeMessage = Resource.getString("hive_permission_ok").orEmpty()

    private val engagementErrorDialog = HiveDefaultPopupDialog.Builder(context).apply {
        setMessage(textMessage)
        setCloseButton("") { listener?.onClose() }
        setMainButton(closeMessage) { listener?.onClose() }
        setDismissListener { listener?.onClose() }
    }.create()

    interface EngagementErrorDialogListener {
        fun onClose()
    }

    fun dismiss() {
        engagementErrorDialog.dismiss()
    }

    /**
     * Returns the result of Handler.post, so true means the show was queued on the main looper,
     * not that the dialog appeared.
     */
    fun show(): Boolean {
        return Handler(Looper.getMainLooper()).post {
            engagementErrorDialog.show()
        }
    }
}
