/*
 * Base for market product data: price, currency, title, description and pid can be set only inside
 * the module, receipt is public, and subclasses supply the JSON form.
 */
package com.galvivo.iapv4

import org.json.JSONException
import org.json.JSONObject

abstract class MarketProduct {

    var marketPrice = 0.0
        internal set
    var marketCurrency = ""
        internal set
    var marketTitle = ""
        internal set
    var marketDescription = ""
        internal set
    var receipt : String? = null
    var marketPid: String = ""
        internal set

    @Throws(JSONException::class)
    abstract fun toJSONObject(): JSONObject
}
