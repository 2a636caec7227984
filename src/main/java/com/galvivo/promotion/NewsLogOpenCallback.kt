/*
 * Sends a NewsLogOpenBanner response directly to the wrapped lambda with no parsing, so it fits a
 * Function1<NewsLogOpenBanner, Unit>.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

private typealias callbackNewsLogOpen = (NewsLogOpenBanner) -> Unit

internal class NewsLogOpenCallback(private val callback: callbackNewsLogOpen) : Function1<NewsLogOpenBanner, Unit> {

    override fun invoke(it: NewsLogOpenBanner) {
        this.callback.invoke(it)
    }
}
