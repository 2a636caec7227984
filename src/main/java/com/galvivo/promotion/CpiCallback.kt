/*
 * Passes a Cpi response straight to the wrapped lambda without inspecting or transforming it.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Cpi

private typealias callbackCpi = (Cpi) -> Unit

internal class CpiCallback(private val callback: callbackCpi) : Function1<Cpi, Unit> {

    override fun invoke(it: Cpi) {
        this.callback.invoke(it)
    }
}
