/*
 * Relays custom review dialog events to an optional view listener. Each button handler clears
 * PromotionImpl's mShowingReview flag and logs a review key. It then reports CLOSED with a Success
 * result whose message names the button: NO, NEXT, OK, or the custom button type. Show reports
 * OPENED without touching the flag. The custom button may also open a URL taken from
 * protocolCustomReview.
 */
package com.galvivo.promotion

import android.content.Intent
import android.net.Uri
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.Scheme
import com.galvivo.ui.promotion.customreview.PromotionCustomReviewListener

internal class HiveCustomReviewListener(
    private val listener: Promotion.PromotionViewListener?,
    private val review: Review,
    private val customReview: Review.CustomReview,
    private val protocolCustomReview: Review.CustomReview
) : PromotionCustomReviewListener {
    override fun onDialogShow() {
        Logger.i(Promotion.TAG, "onDialogShow()")
        val result = ResultAPI()

        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }

    /**
     * NO is paired with the response's keyNo, NEXT with keyNext and OK with keyOk, in the three
     * plain handlers below.
     */
    override fun onCancel() {
        Logger.i(Promotion.TAG, "onCancel()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNo)

        val result = ResultAPI(ResultAPI.Code.Success, "NO")
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    override fun onNext() {
        Logger.i(Promotion.TAG, "onNext()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNext)

        val result = ResultAPI(ResultAPI.Code.Success, "NEXT")
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    override fun onReview() {
        Logger.i(Promotion.TAG, "onReview()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyOk)

        val result = ResultAPI(ResultAPI.Code.Success, "OK")
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    /**
     * The log key and result message come from customReview, while the URL comes from
     * protocolCustomReview.
     */
    override fun onCustom() {
        Logger.i(Promotion.TAG, "onCustom()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(customReview.customButtonType)

        // A non-blank URL is first offered to processPromotionScheme, and only if that returns
        // false is it opened as an ACTION_VIEW intent from the most recent activity. Any throwable
        // is printed and swallowed, so the listener still hears CLOSED.
        if (!protocolCustomReview.customButtonUrl.isNullOrBlank()) try {
            if (PromotionImpl.processPromotionScheme(Scheme(protocolCustomReview.customButtonUrl)))
                Unit
            else
                HiveActivity.getRecentActivity().startActivityCatching(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(protocolCustomReview.customButtonUrl)
                })
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // This result is sent even when the URL is blank or opening it failed.
        val result = ResultAPI(ResultAPI.Code.Success, customReview.customButtonType)
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }
}
