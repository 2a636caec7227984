/*
 * Requests product data for the market product list key added to the common body. It sends to the
 * product URL and stores the parsed reply in response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Product: IapV4() {
    init {
        jsonBody.put(KEY_market_product_list)
    }

    lateinit var response: ProductResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.product

        return super.toCoreRequest()
    }

    /**
     * Must run before response is read, since response is lateinit.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProductResponse(coreResponse)
    }

    class ProductResponse(coreResponse: Response): IapV4Response(coreResponse)
}
