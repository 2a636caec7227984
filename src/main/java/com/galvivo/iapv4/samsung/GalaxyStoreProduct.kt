/*
 * Adapts a Samsung ProductVo to MarketProduct. It is built either from an existing ProductVo or
 * from a bare item id, and it is serialized back through the ProductVo's own JSON string.
 */
package com.galvivo.iapv4.samsung

import com.galvivo.iapv4.MarketProduct
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import org.json.JSONException
import org.json.JSONObject

class GalaxyStoreProduct : MarketProduct {
    var galaxyProduct: ProductVo
        internal set

    constructor(product_id: String) {
        val jsonObject = JSONObject()
        // Only "mItemId" is set; every other ProductVo field keeps whatever value parsing an
        // otherwise empty object leaves it.
        jsonObject.put("mItemId", product_id)
        galaxyProduct = ProductVo(jsonObject.toString())
    }

    constructor(productVo: ProductVo) {
        galaxyProduct = productVo
    }

    override fun toJSONObject(): JSONObject {
        // A null jsonString throws a JSONException instead of yielding an empty object.
        return galaxyProduct.jsonString?.let { JSONObject(it) } ?: throw JSONException("galaxyProduct was null")
    }

    override fun toString(): String {
        // runCatching keeps toString from throwing. On failure the text "null" follows the header.
        return "GalaxyStoreProduct Info : \n" + runCatching {
            this.toJSONObject().toString(4)
        }.getOrNull()
    }
}
