/*
 * Forwards a ReviewClick response directly to the wrapped lambda, so it can be passed as a
 * Function1<ReviewClick, Unit>.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.ReviewClick

private typealias callbackReviewClick = (ReviewClick) -> Unit

internal class ReviewClickCallback(private val callback: callbackReviewClick) : Function1<ReviewClick, Unit> {

    override fun invoke(it: ReviewClick) {
        this.callback.invoke(it)
    }
}
