/*
 * Parses a vivo purchase result JSON string into string fields and a reorder flag, and keeps the
 * raw text for toString. All fields are filled once in the init block. Their setters are internal,
 * so only this module can change them afterwards.
 */
package com.galvivo.iapv4.vivo

import org.json.JSONException
import org.json.JSONObject

class VivoStorePurchaseInfo @Throws(JSONException::class) constructor(jsonPurchaseInfo: String?)
{
    var originalJson = ""
        internal set
    var transNo = ""
        internal set
    var uid = ""
        internal set
    var vid = ""
        internal set
    var productId = ""
        internal set
    var cpOrderNumber = ""
        internal set
    var productPrice = ""
        internal set
    var isReOrder = false
        internal set

    init
    {
        // Null, empty or whitespace-only input throws JSONException before parsing, and malformed
        // JSON throws from the JSONObject constructor.
        if (jsonPurchaseInfo.isNullOrBlank()) throw JSONException("jsonPurchaseInfo is null")

        this.originalJson = jsonPurchaseInfo

        val o = JSONObject(this.originalJson)
        // optString returns an empty string for a missing key, so absent fields do not fail
        // parsing.
        this.transNo = o.optString("transNo")
        this.uid = o.optString("uid")
        this.vid = o.optString("vid")
        this.productId = o.optString("productId")
        this.cpOrderNumber = o.optString("cpOrderNumber")
        this.productPrice = o.optString("productPrice")
        // A missing is_reorder key yields false.
        this.isReOrder = o.optBoolean("is_reorder", false)
    }

    override fun toString(): String {
        return "VivoStore Purchase Info: $originalJson"
    }
}
