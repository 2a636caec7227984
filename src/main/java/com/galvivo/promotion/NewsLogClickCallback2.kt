/*
 * Passes each NewsLogClickBanner response untouched to its lambda. It mirrors
 * NewsLogClickCallback1 while remaining a distinct class.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

private typealias callbackNewsLogClick2 = (NewsLogClickBanner) -> Unit

internal class NewsLogClickCallback2(private val callback: callbackNewsLogClick2) : Function1<NewsLogClickBanner, Unit> {

    override fun invoke(it: NewsLogClickBanner) {
        this.callback.invoke(it)
    }
}
