/*
 * Passes each VideoEnd reply straight to the wrapped callback without inspecting or parsing it.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoEnd

internal class PromotionNetworkVideoEndCallback(private val callback : (VideoEnd) -> Unit) : (VideoEnd) -> Unit {
    override operator fun invoke(it : VideoEnd) {
        callback(it)
    }
}
