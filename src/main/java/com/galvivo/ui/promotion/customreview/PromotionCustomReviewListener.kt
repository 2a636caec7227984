/*
 * Reports the custom review dialog showing and which choice was taken.
 */
package com.galvivo.ui.promotion.customreview

interface PromotionCustomReviewListener {
    fun onDialogShow()
    fun onCancel()
    fun onNext()
    fun onReview()
    fun onCustom()
}
