/*
 * Wraps a promotion popup that asks the user for a review, turning its three buttons and its show
 * and cancel events into calls on an optional listener. The dialog is built once in init. show()
 * posts it to the main thread. When the dialog is dismissed, the dismiss listener clears the
 * showing flag and finishes the hosting activity.
 */
package com.galvivo.ui.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.startActivityCatching
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.promotion.model.Review

class PromotionReviewDialog(activity: Activity, review: Review, listener: PromotionReviewDialogListener?) {

    private lateinit var reviewDialog: PromotionPopupDialog
    private var bShowing = false
    
    init {
        reviewDialog = PromotionPopupDialog.Builder(activity).run {
            setTitle(review.title)
            setMessage(review.msg)
            setCloseButton(review.no) { listener?.onCancel() }
            setSubButton(review.next) { listener?.onNext() }
            setMainButton(review.ok) {
                // Opens the review URL only when it has text; a failed launch is only logged, and
                // onReview is still called afterwards.
                if (review.url.isNotBlank()) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(review.url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(this) {
                            Logger.w("[PromotionReviewDialog] init\ne: ${it.message}")
                        }
                    }
                }
                listener?.onReview()
            }
            setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)
            create()
        }

        reviewDialog.run {
            setCancelable(true)
            // A back press or outside touch cancels the dialog, which reports onNext rather than
            // onCancel.
            setOnCancelListener { listener?.onNext() }
            setOnDismissListener {
                bShowing = false
                activity.finish()
            }
            setOnShowListener { listener?.onDialogShow() }
        }
    }

    fun cancel() {
        reviewDialog.cancel()
    }

    fun show(){
        if (bShowing) return
        // The flag is set before posting, so a second call made before the post runs is ignored.
        bShowing = true
        Handler(Looper.getMainLooper()).post {
            reviewDialog.show()
        }
    }

    interface PromotionReviewDialogListener {
        fun onCancel()
        fun onNext()
        fun onReview()
        fun onDialogShow()
    }
}
