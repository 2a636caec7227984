/*
 * Builds one catalog product from a JSON object of the catalog response. Each field is copied into
 * its own property and into the MarketProduct market fields. toJSONObject writes the same keys
 * back out. Keys missing from the input leave the strings empty and priceAmount at 0.0.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.MarketProduct

import org.json.JSONException
import org.json.JSONObject

internal class FBCloudGameProduct(item: JSONObject): MarketProduct() {
    var title = ""
        internal set
    var productID = ""
        internal set
    var description = ""
        internal set
    var imageURI = ""
        internal set
    var price = ""
        internal set
    var priceCurrencyCode = ""
        internal set
    var priceAmount = 0.0
        internal set

    init {
        // The opt getters return a fallback for a missing key instead of throwing: "" for strings,
        // and 0.0 as passed for priceAmount.
        try {
            this.title = item.optString("title")
            this.productID = item.optString("productID")
            this.description = item.optString("description")
            this.imageURI = item.optString("imageURI")
            this.price = item.optString("price")
            this.priceAmount = item.optDouble("priceAmount", 0.0)
            this.priceCurrencyCode = item.optString("priceCurrencyCode")
        } catch (e: Exception) {
            LoggerImpl.w("Failed JSON Parsing(JSONObject to Object) in FBCloudGameProduct. e: ${e.message}")
        }
        // These assignments run after the try/catch, so the market fields are set even if parsing
        // stopped early. The display price and imageURI have no market counterpart; marketPrice
        // takes the numeric priceAmount.
        marketPid = productID
        marketCurrency = priceCurrencyCode
        marketPrice = priceAmount
        marketTitle = title
        marketDescription = description
    }

    /**
     * JSONObject.put with a double throws JSONException for NaN or infinite values, which
     * priceAmount could hold if the input supplied one.
     */
    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("title", title)
            put("productID", productID)
            put("description", description)
            put("imageURI", imageURI)
            put("price", price)
            put("priceAmount", priceAmount)
            put("priceCurrencyCode", priceCurrencyCode)
        }
    }

    override fun toString(): String {
        // trimIndent strips the common indentation and the blank first and last lines, so the text
        // starts at the bracketed header.
        return """
            
            [FBCloudGameProduct]
                title:       $title
                productID:   $productID
                description: $description
                imageURI:    $imageURI
                price:       $price
                priceAmount: $priceAmount
                priceCurrencyCode: $priceCurrencyCode
            
        """.trimIndent()
    }
}
