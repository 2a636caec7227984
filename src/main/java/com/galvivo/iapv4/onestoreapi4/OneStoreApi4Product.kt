/*
 * Adapts a legacy store Response.Product to MarketProduct. The currency is fixed to KRW, and the
 * product name serves as both title and description. toJSONObject rebuilds a small JSON object
 * from the product's fields on demand.
 */
package com.galvivo.iapv4.onestoreapi4

import com.galvivo.iapv4.MarketProduct
import com.skplanet.dodo.pdu.Response
import org.json.JSONException
import org.json.JSONObject

class OneStoreApi4Product : MarketProduct {
    val product: Response.Product

    constructor(product: Response.Product) {
        this.product = product
        marketPid = product.id
        marketCurrency = "KRW"
        marketPrice = product.price.toDouble()
        marketTitle = product.name
        marketDescription = product.name
    }

    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        return JSONObject().also {
            it.put("id", product.id)
            it.put("name", product.name)
            it.put("type", product.type)
            it.put("kind", product.kind)
            // A null price is written as 0.
            it.put("price", product.price ?: 0)
        }
    }

    override fun toString(): String {
        return "OneStoreProduct Info : \n${product.toString()}"
    }
}
