/*
 * Chooses how to show a review from a server response. Failed responses are only logged as a
 * warning. Google Play in-app review is used only for the google or google_vn market on API 21 or
 * later with Play services available. Every other case falls back to
 * PromotionImpl.internalShowReview.
 */
package com.galvivo.promotion

import android.os.Build
import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android

internal object NativeReviewHandler : (Review) -> Unit {
    override fun invoke(review: Review) {
        if (review.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[showNativeReview] response is failed")
            return
        }
        val market = review.response.market
        // The match is exact and case-sensitive: "google_vn" gives true, while "Google" gives
        // false.
        val isGoogleMarket = market == "google" || market == "google_vn"

        val isGooglePlayServiceEnabled = Android.isGooglePlayServicesAvailable(HiveActivity.getRecentActivity(), false)
        val needToShowNativeReview = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isGooglePlayServiceEnabled

        // Example: market "google" on API 19 fails the version check, so the SDK's own review
        // dialog is shown.
        if (isGoogleMarket && needToShowNativeReview) {
            PromotionImpl.showGooglePlayInAppReview()
        } else {
            PromotionImpl.internalShowReview(review)
        }
    }
}
