/*
 * Wraps an Amazon Product as a MarketProduct, built either from a real store Product or as a
 * placeholder from a bare SKU. toJSONObject reads only the wrapped Product, not the market fields.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.internal.model.ProductBuilder
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductType
import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

class AmazonStoreProduct : MarketProduct {
    constructor(product_id: String) {
        marketPid = product_id
        // The placeholder is a consumable with empty text fields and zero coins, so toJSONObject
        // still writes every key for an id that has no store data.
        amazonProduct = ProductBuilder().run {
            setSku(product_id)
            setProductType(ProductType.CONSUMABLE)
            setPrice("")
            setTitle("")
            setDescription("")
            setSmallIconUrl("")
            setCoinsRewardAmount(0)
            build()
        }
    }
    constructor(product: Product) {
        amazonProduct = product
        marketPid = product.sku
        // The market price is fixed at 0.0 here and is not parsed from the product's price string.
        marketPrice = 0.0
        marketTitle = product.title
        marketDescription = product.description
    }

    var amazonProduct: Product
        internal set

    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("sku", amazonProduct.sku)
        jsonObject.put("productType", amazonProduct.productType?.name)
        jsonObject.put("price", amazonProduct.price)
        jsonObject.put("title", amazonProduct.title)
        jsonObject.put("description", amazonProduct.description)
        jsonObject.put("smallIconUrl", amazonProduct.smallIconUrl)
        // A product without a coins reward writes null for this key.
        jsonObject.put("coinsReward", amazonProduct.coinsReward?.amount)
        return jsonObject
    }


    override fun toString(): String {
        return "AmazonStoreProduct Info : " +
            "\n${amazonProduct}"
    }
}
