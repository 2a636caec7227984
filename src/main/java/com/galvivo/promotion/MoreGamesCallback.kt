/*
 * Hands a MoreGames response directly to the wrapped lambda, adapting it to the Function1
 * interface.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGames

private typealias callbackMoreGames = (MoreGames) -> Unit

internal class MoreGamesCallback(private val callback: callbackMoreGames) : Function1<MoreGames, Unit> {

    override fun invoke(it: MoreGames) {
        this.callback.invoke(it)
    }
}
