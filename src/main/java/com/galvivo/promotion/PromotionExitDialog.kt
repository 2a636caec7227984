/*
 * Builds an exit confirmation dialog from a more-games API response and reports the user's choice
 * through an optional listener. When the under-13 age gate is off, the dialog offers cancel, exit
 * and a more-games button that opens the response URL. Otherwise it offers only cancel and exit.
 * Any dismissal finishes the host activity. The title and spacing views are then restyled by
 * resource name.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.promotion.PromotionPopupDialog
import com.galvivo.ui.view.HiveTextView

internal class PromotionExitDialog(activity: Activity, responseApiMoregames: MoreGames.MoreGamesResponse, listener: PromotionExitDialogListener?) {
    private val exitDialog: PromotionPopupDialog
    /**
     * Set in show() and cleared on dismiss, so repeated show() calls while the dialog is up do
     * nothing.
     */
    private var bShowing = false

    interface PromotionExitDialogListener {
        fun onCancel()
        fun onExit()
        fun onMoreGames()
        fun onDialogShow()
    }

    init {
        val builder = PromotionPopupDialog.Builder(activity)
        builder.setTitle(responseApiMoregames.labelMsg)
        builder.setCloseButton(responseApiMoregames.labelCancel) { view: View? -> listener?.onCancel() }
        // With the age gate active, the main button carries the close label and exits, and no
        // more-games link is offered.
        if (!ConfigurationImpl.getAgeGateU13()) {
            builder.setSubButton(responseApiMoregames.labelClose) { view: View? -> listener?.onExit() }
            builder.setMainButton(responseApiMoregames.labelMore) { view: View? ->
                if (!responseApiMoregames.url.isBlank()) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(responseApiMoregames.url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                        .also { activity.startActivityCatching(it){ e -> e.printStackTrace() } }
                }
                listener?.onMoreGames()
            }
        } else {
            builder.setMainButton(responseApiMoregames.labelClose) { view: View? -> listener?.onExit() }
        }
        exitDialog = builder.create()
        exitDialog.setCancelable(true)
        // Cancel, for example via back or an outside tap, reports onCancel. The dismiss listener
        // below then also runs.
        exitDialog.setOnCancelListener { dialog: DialogInterface? ->
            listener?.onCancel()
        }
        // Whenever the dialog is dismissed, the show guard is cleared and the activity that hosts
        // it is finished.
        exitDialog.setOnDismissListener { dialog: DialogInterface? ->
            bShowing = false
            activity.finish()
        }
        exitDialog.setOnShowListener { dialog: DialogInterface? ->
            listener?.onDialogShow()
        }

        // The title may wrap to at most three centered lines.
        exitDialog.findViewById<HiveTextView>(Resource.getViewId(activity, "hive_default_popup_dialog_title")).apply {
            maxLines = 3
            gravity = Gravity.CENTER
            forceLineBreak = true
        }

        exitDialog.findViewById<View>(Resource.getViewId(activity, "hive_default_popup_top_margin")).apply {
            val dimen = Resource.getDimensionPixelSize(activity,"com_galvivo_sdk_exit_popup_text_margin_top")
            // Reassigning layoutParams makes the view pick up the new height taken from the
            // dimension resource.
            layoutParams = layoutParams.also {
                it.height = dimen
            }
        }

        exitDialog.findViewById<ConstraintLayout>(Resource.getViewId(activity, "popup_button_area_layout")).apply {
            val marginInPixels = Resource.getDimensionPixelSize(activity, "com_galvivo_sdk_exit_popup_button_layout_margin_top")
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(0, marginInPixels, 0, 0)
        }
    }

    fun cancel() {
        exitDialog.cancel()
    }

    fun show() {
        if (bShowing) {
            return
        }
        bShowing = true
        // The flag is set before posting, so a second call made before the posted show runs is
        // also ignored.
        Handler(Looper.getMainLooper()).post { exitDialog.show() }
    }
}
