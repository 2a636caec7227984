/*
 * Builds the IapV2 shop badge request. It adds only the location code, which is one of the two
 * keys Shop adds. It targets the shop badge URL and wraps the reply as a ShopBadgeResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class ShopBadge(
) : IapV2() {

    init {
        jsonBody.put(HiveKeys.KEY_location_code)
    }

    class ShopBadgeResponse internal constructor(coreResponse: Response) :
        IapV2Response(coreResponse)

    /**
     * This is assigned only in toResponse, so an earlier read throws.
     */
    lateinit var response: ShopBadgeResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.shopBadge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ShopBadgeResponse(coreResponse)
    }
}
