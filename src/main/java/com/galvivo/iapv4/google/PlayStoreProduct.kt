/*
 * Adapts a Play Billing product into a MarketProduct. It is built either from a bare product id,
 * with blank and zero fields, or from ProductDetails, whose price source depends on the product
 * type. Each constructor first fills its own fields and then copies id, currency, price, title and
 * description into the inherited market fields. Those market fields are assigned only in the
 * constructors, so they do not follow later internal changes to the own fields. toJSONObject and
 * toString expose the own fields under fixed keys.
 */
package com.galvivo.iapv4.google

import com.android.billingclient.api.ProductDetails
import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

internal class PlayStoreProduct : MarketProduct {

    var productId: String
        internal set

    var type: String
        internal set

    var price: String
        internal set

    var priceAmountMicros: Long
        internal set

    var priceCurrencyCode: String
        internal set

    var title: String
        internal set

    var description: String
        internal set

    var originalPrice: String
        internal set

    var originalPriceMicros: Long
        internal set

    var iconUrl: String
        internal set

    /**
     * This is null when the product was built from an id only.
     */
    var productDetails: ProductDetails? = null
        internal set

    /**
     * This is a placeholder product that knows only its id. Every price is 0, every text field is
     * blank, and the market price ends up as 0.0.
     */
    constructor(product_id: String) : super() {

        this.productId = product_id
        this.type = ""

        this.price = ""
        this.priceAmountMicros = 0
        this.priceCurrencyCode = ""

        this.title = ""
        this.description = ""

        this.originalPrice = ""
        this.originalPriceMicros = 0

        this.iconUrl = ""

        marketPid = this.productId
        marketCurrency = priceCurrencyCode
        marketPrice = priceAmountMicros.toDouble()
        marketTitle = title
        marketDescription = description
    }

    /**
     * Price data comes from the subscription offer when the type is "subs", and from the one-time
     * purchase offer for every other type.
     */
    constructor(details: ProductDetails) : super() {
        this.productDetails = details
        this.productId = details.productId
        this.type = details.productType

        if (details.productType == "subs") {
            // Only the last (recurring) pricing phase of the first subscription offer is read; a
            // missing offer or phase gives an empty price and 0 micros.
            val offer = details.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.lastOrNull()

            this.price = offer?.formattedPrice ?: ""
            this.priceAmountMicros = offer?.priceAmountMicros ?: 0L
            this.priceCurrencyCode = offer?.priceCurrencyCode ?: ""
        } else {
            // A product with no one-time offer gets an empty price, 0 micros and an empty currency
            // code.
            val offer = details.oneTimePurchaseOfferDetails

            this.price = offer?.formattedPrice ?: ""
            this.priceAmountMicros = offer?.priceAmountMicros ?: 0L
            this.priceCurrencyCode = offer?.priceCurrencyCode ?: ""
        }

        this.title = details.name
        this.description = details.description

        // The original price is a copy of the current price, so from this constructor the two are
        // always equal.
        this.originalPrice = this.price
        this.originalPriceMicros = this.priceAmountMicros

        // Neither constructor sets an icon URL, so it stays empty.
        this.iconUrl = ""

        marketPid = this.productId
        marketCurrency = priceCurrencyCode
        // Micros are converted to currency units, for example 1,990,000 micros becomes 1.99.
        marketPrice = priceAmountMicros / 1e6
        marketTitle = title
        marketDescription = description
    }

    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("product_id", productId)
            put("type", type)
            put("price", price)
            put("price_amount_micros", priceAmountMicros)
            put("price_currency_code", priceCurrencyCode)
            put("title", title)
            put("description", description)
            put("original_price", originalPrice)
            put("original_price_micros", originalPriceMicros)
            put("iconUrl", iconUrl)

        }
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("PlayStoreProduct Info")
            append("\n product_id: $productId")
            append("\n type: $type")
            append("\n price: $price")
            append("\n price_amount_micros: $priceAmountMicros")
            append("\n price_currency_code: $priceCurrencyCode")
            append("\n title: $title")
            // This prints "null" for products built from an id only.
            append("\n name: ${productDetails?.name}")
            append("\n description: $description")
            append("\n original_price: $originalPrice")
            append("\n original_price_micros: $originalPriceMicros")
            append("\n iconUrl: $iconUrl")
        }.toString()
    }
}
