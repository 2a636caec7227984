/*
 * Forwards each VideoClose reply unchanged to the wrapped callback, with no parsing.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoClose

internal class PromotionNetworkVideoCloseCallback(private val callback : (VideoClose) -> Unit) : (VideoClose) -> Unit {
    override operator fun invoke(it : VideoClose) {
        callback(it)
    }
}
