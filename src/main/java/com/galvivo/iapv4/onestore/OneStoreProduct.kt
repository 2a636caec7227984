/*
 * Wraps a store ProductDetail as a MarketProduct. The constructor copies its id, currency code,
 * price and title into the inherited market fields, and both output methods parse the detail's
 * original JSON again on each call.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.ProductDetail
import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

class OneStoreProduct : MarketProduct {
    val productDetail: ProductDetail

    constructor(productDetail: ProductDetail) {
        this.productDetail = productDetail
        marketPid = productDetail.productId
        marketCurrency = productDetail.priceCurrencyCode
        // priceAmountMicros is given in millionths of the currency unit
        marketPrice = productDetail.priceAmountMicros.toDoubleOrNull()?.div(1000000) ?: 0.0
        marketTitle = productDetail.title
    }

    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        // Malformed originalJson throws JSONException to the caller.
        return JSONObject(productDetail.originalJson)
    }

    override fun toString(): String {
        var jsonString: String? = null
        try {
            jsonString = JSONObject(productDetail.originalJson).toString(4)
        } catch (ignore: Throwable) {
        }
        return "OneStoreProduct Info\n${jsonString}"
    }

}
