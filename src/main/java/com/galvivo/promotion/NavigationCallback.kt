/*
 * Forwards a Navigation response as is to the wrapped lambda, so it can serve as a
 * Function1<Navigation, Unit>.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation

private typealias callbackNavigation = (Navigation) -> Unit

internal class NavigationCallback(private val callback: callbackNavigation) : Function1<Navigation, Unit> {

    override fun invoke(it: Navigation) {
        this.callback.invoke(it)
    }
}
