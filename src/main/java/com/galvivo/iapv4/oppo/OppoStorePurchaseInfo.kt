/*
 * Parses the transaction JSON string that OppoStore stores as a receipt into fields that only this
 * module can set, and keeps the raw text in originalJson.
 */
package com.galvivo.iapv4.oppo

import org.json.JSONException
import org.json.JSONObject

/**
오포 스토어 결제 정보 wrapper
 */
class OppoStorePurchaseInfo @Throws(JSONException::class) constructor(jsonPurchaseInfo: String?) {
    var originalJson: String = ""
        internal set

    var orderId: String = ""
        internal set

    var uid: String = ""
        internal set

    var vid: String = ""
        internal set

    var productId: String = ""
        internal set

    var oppoUid: String = ""
        internal set

    init {
        // Null or blank input throws JSONException before any field is set; malformed JSON also
        // throws, from the JSONObject constructor.
        if (jsonPurchaseInfo.isNullOrBlank())
            throw JSONException("jsonPurchaseInfo is null")
        originalJson = jsonPurchaseInfo

        val jo = JSONObject(originalJson)
        // optString returns an empty string for absent keys, so a missing field does not throw.
        orderId = jo.optString("orderId")
        uid = jo.optString("uid")
        vid = jo.optString("vid")
        productId = jo.optString("productId")
        oppoUid = jo.optString("oppoUid")
    }

    override fun toString(): String {
        return "OppoStore Purchase Info: $originalJson"
    }
}
