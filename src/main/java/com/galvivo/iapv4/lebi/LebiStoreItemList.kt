/*
 * Parses a JSON array string into LebiStoreProduct objects, one per element and in array order,
 * keeping the raw string for toString.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONArray
import org.json.JSONException

class LebiStoreItemList @Throws(JSONException::class) constructor(jsonItemListInfo : String) {
    var originalJson: String
        internal set
    internal var lebiStoreProductList : ArrayList<LebiStoreProduct>

    init {
        this.originalJson = jsonItemListInfo
        // A string that is not a JSON array makes this throw JSONException, so no list is built.
        val jsonArray = JSONArray(originalJson)
        this.lebiStoreProductList = createLebiProductList(jsonArray)
    }

    @Throws(JSONException::class)
    private fun createLebiProductList(jsonArray: JSONArray?): ArrayList<LebiStoreProduct> {
        val productList = ArrayList<LebiStoreProduct>()
        if (jsonArray == null) {
            throw JSONException("Invalid LebiStore product list")
        }

        for (idx in 0 until jsonArray.length()) {
            // Each element must be a JSON object, or getJSONObject throws; its text is passed to
            // LebiStoreProduct, and an empty array gives an empty list.
            productList.add(LebiStoreProduct(jsonArray.getJSONObject(idx).toString()))
        }

        return productList
    }

    override fun toString(): String {
        return "LebiStore ItemList Info: ${originalJson}"
    }
}
