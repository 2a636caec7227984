/*
 * Shows an invite share dialog in the host activity: onCreate builds and shows it, and onDestroy
 * dismisses it.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ui.OnActivityLifecycle

class PromotionUAShareLifecycle (
    private val inviteMessage: String,
    private val inviteLink: String,
    private val listener: Promotion.PromotionShareListener?,
) : OnActivityLifecycle() {
    lateinit var promotionUAShareDialog: PromotionUAShareDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        promotionUAShareDialog = PromotionUAShareDialog(activity, inviteMessage, inviteLink, true, listener)
        promotionUAShareDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Skipped when isCalledFinish is set; onCreate must have run first, or the lateinit read
        // throws.
        if (!isCalledFinish) {
            promotionUAShareDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
