/*
 * Shows a review-prompt dialog as part of an activity lifecycle and reports the user's choice to
 * an optional PromotionViewListener. onCreate copies the labels and URL from the server Review
 * response into the UI model, then builds and shows the dialog. Showing it reports OPENED with a
 * default ResultAPI. Each of the three choices clears PromotionImpl.mShowingReview, logs that
 * choice's response key, and reports CLOSED with a Success result whose message is OK, NEXT or NO.
 * onDestroy cancels the dialog only when isCalledFinish is false.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.promotion.PromotionReviewDialog

class HiveLegacyReviewLifecycle(private val review: Review, private val apiName: String,
                                private val listener: Promotion.PromotionViewListener?) : OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onDestroy reaching it before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var promotionReviewDialog: PromotionReviewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // Arguments are positional, so their order must match the model constructor: title,
        // message, ok, no, next, then url.
        val modelReview = com.galvivo.ui.promotion.model.Review(
                review.response.labelTitle,
                review.response.labelMsg,
                review.response.labelOk,
                review.response.labelNo,
                review.response.labelNext,
                review.response.url)

        promotionReviewDialog = PromotionReviewDialog(
                activity,
                modelReview,
                object : PromotionReviewDialog.PromotionReviewDialogListener {
                    // Opening changes no shared state; mShowingReview is cleared only by the three
                    // closing choices below.
                    override fun onDialogShow() {
                        val api = ResultAPI()
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, api.toString())
                        if (listener != null) {
                            listener.onPromotionView(api, Promotion.PromotionViewResultType.OPENED)
                        }
                    }

                    override fun onReview() {
                        // The flag is cleared before the listener runs, so a listener that starts
                        // another review already sees it false.
                        PromotionImpl.mShowingReview = false
                        // Each choice logs its own response key: keyOk here, keyNext for next,
                        // keyNo for cancel.
                        PromotionImpl.logReview(review.response.keyOk)

                        val api = ResultAPI(ResultAPI.Code.Success, "OK")
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, api.toString())
                        if (listener != null) {
                            listener.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                        }
                    }

                    override fun onNext() {
                        PromotionImpl.mShowingReview = false
                        PromotionImpl.logReview(review.response.keyNext)

                        val api = ResultAPI(ResultAPI.Code.Success, "NEXT")
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, api.toString())
                        if (listener != null) {
                            listener.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                        }
                    }

                    override fun onCancel() {
                        PromotionImpl.mShowingReview = false
                        PromotionImpl.logReview(review.response.keyNo)

                        val api = ResultAPI(ResultAPI.Code.Success, "NO")
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, api.toString())
                        if (listener != null) {
                            listener.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                        }
                    }
                }
        )
        // show() comes last, so the dialog and its listener are fully built and assigned before
        // onDialogShow can fire.
        promotionReviewDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is cancelled only when isCalledFinish is false; the superclass teardown runs
        // afterwards in both cases.
        if (!isCalledFinish) {
            promotionReviewDialog.cancel()
        }
        super.onDestroy(activity)
    }
}
