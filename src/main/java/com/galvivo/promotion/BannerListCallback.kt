/*
 * Forwards a BannerList response unchanged to the wrapped lambda, so it can be passed wherever a
 * Function1<BannerList, Unit> is expected.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList

private typealias callbackBannerList = (BannerList) -> Unit

internal class BannerListCallback(private val callback: callbackBannerList) : Function1<BannerList, Unit> {

    override fun invoke(it: BannerList) {
        this.callback.invoke(it)
    }
}
