/*
 * Builds the IapV2 shop request. It adds a location code and a market product list to the shared
 * body, targets the shop URL, and keeps the reply as a ShopResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

internal class Shop(
) : IapV2() {

    init {
        jsonBody.put(HiveKeys.KEY_location_code)
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    class ShopResponse internal constructor(coreResponse: Response) :
        IapV2Response(coreResponse)

    /**
     * Only toResponse assigns this, so reading it earlier throws.
     */
    lateinit var response: ShopResponse
        private set

    /**
     * The URL is set before the super call serialises the body.
     */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV2.shop
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ShopResponse(coreResponse)
    }
}
