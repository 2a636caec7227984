/*
 * Relays a Review response unchanged to the stored lambda through the Function1 interface.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Review

private typealias callbackReview = (Review) -> Unit

internal class ReviewCallback(private val callback: callbackReview) : Function1<Review, Unit> {

    override fun invoke(it: Review) {
        this.callback.invoke(it)
    }
}
