/*
 * Relays a MoreGamesClick response unchanged to the stored lambda, letting it be used as a
 * Function1<MoreGamesClick, Unit>.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick

private typealias callbackMoreGamesClick = (MoreGamesClick) -> Unit

internal class MoreGamesClickCallback(private val callback: callbackMoreGamesClick) : Function1<MoreGamesClick, Unit> {

    override fun invoke(it: MoreGamesClick) {
        this.callback.invoke(it)
    }
}
