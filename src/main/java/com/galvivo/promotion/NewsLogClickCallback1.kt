/*
 * Wraps a NewsLogClickBanner handler, passing each response through untouched. It has the same
 * shape as NewsLogClickCallback2 but is a separate type.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

private typealias callbackNewsLogClick1 = (NewsLogClickBanner) -> Unit

internal class NewsLogClickCallback1(private val callback: callbackNewsLogClick1) : Function1<NewsLogClickBanner, Unit> {

    override fun invoke(it: NewsLogClickBanner) {
        this.callback.invoke(it)
    }
}
