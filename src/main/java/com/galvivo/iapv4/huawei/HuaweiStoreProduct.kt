/*
 * Adapts a Huawei ProductInfo to the shared MarketProduct model. One constructor copies the market
 * fields from a complete ProductInfo. The other builds a ProductInfo that carries only a product
 * id. toJSONObject dumps the wrapped ProductInfo's own fields, and toString pretty-prints that
 * dump.
 */
package com.galvivo.iapv4.huawei

import com.galvivo.iapv4.MarketProduct
import com.huawei.hms.iap.entity.ProductInfo
import org.json.JSONObject

class HuaweiStoreProduct : MarketProduct {

    var huaweiProduct: ProductInfo
        internal set

    /**
     * Only the id is set here. Currency, price, title and description are left as they are in the
     * base class and in a fresh ProductInfo.
     */
    constructor(product_id: String) : super() {
        this.marketPid = product_id
        this.huaweiProduct = ProductInfo().apply {
            this.productId = product_id
        }
    }

    constructor(productInfo: ProductInfo) : super() {
        huaweiProduct = productInfo
        marketPid = huaweiProduct.productId
        marketCurrency = huaweiProduct.currency
        // microsPrice counts millionths of the currency unit, so 1990000 becomes 1.99. Dividing by
        // a double keeps the fraction.
        marketPrice = huaweiProduct.microsPrice / 1000000.0
        marketTitle = huaweiProduct.productName
        marketDescription = huaweiProduct.productDesc
    }

    /**
     * Reads from huaweiProduct rather than the market fields. For an id-only product, every value
     * except productId therefore comes from an otherwise empty ProductInfo.
     */
    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("productId", huaweiProduct.productId)
        json.put("priceType", huaweiProduct.priceType)
        json.put("price", huaweiProduct.price)
        json.put("microsPrice", huaweiProduct.microsPrice)

        json.put("originalLocalPrice", huaweiProduct.originalLocalPrice)
        json.put("originalMicroPrice", huaweiProduct.originalMicroPrice)

        json.put("currency", huaweiProduct.currency)
        json.put("productName", huaweiProduct.productName)
        json.put("productDesc", huaweiProduct.productDesc)
        json.put("subPeriod", huaweiProduct.subPeriod)
        json.put("subSpecialPrice", huaweiProduct.subSpecialPrice)
        json.put("subSpecialPriceMicros", huaweiProduct.subSpecialPriceMicros)
        json.put("subSpecialPeriod", huaweiProduct.subSpecialPeriod)
        json.put("subSpecialPeriodCycles", huaweiProduct.subSpecialPeriodCycles)
        json.put("subFreeTrialPeriod", huaweiProduct.subFreeTrialPeriod)
        json.put("subGroupId", huaweiProduct.subGroupId)
        json.put("subGroupTitle", huaweiProduct.subGroupTitle)
        json.put("subProductLevel", huaweiProduct.subProductLevel)
        return json
    }

    override fun toString(): String {
        // If building or indenting the JSON throws, only the product id is shown.
        val strDetail = try {
            toJSONObject().toString(4)
        } catch (e: Exception) {
            marketPid
        }
        return "HuaweiStoreProduct Info : \n $strDetail"
    }


}
