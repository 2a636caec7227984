/*
 * Parses a purchase JSON string into six text fields and keeps the raw string in originalJson for
 * toString. A null or blank input, or text that is not a JSON object, makes the constructor throw
 * JSONException. Keys that are missing become empty strings.
 */
package com.galvivo.iapv4.xiaomi

import org.json.JSONException
import org.json.JSONObject

internal class XiaomiStorePurchaseInfo @Throws(JSONException::class)
constructor(jsonPurchaseInfo: String?) {

    var originalJson: String = ""
        internal set

    var cpOrderId: String = ""
        internal set

    var uid: String = ""
        internal set

    var vid: String = ""
        internal set

    var productCode: String = ""
        internal set

    var xiaomiUid: String = ""
        internal set

    init {
        if (jsonPurchaseInfo.isNullOrBlank()) {
            throw JSONException("jsonPurchaseInfo is null")
        } else {
            originalJson = jsonPurchaseInfo
            val jsonObject = JSONObject(originalJson)

            cpOrderId = jsonObject.optString("cpOrderId")
            uid = jsonObject.optString("uid")
            vid = jsonObject.optString("vid")

            // Android's optString turns a JSON null into the text "null", so that value is cleared
            // to "" just as a missing or blank uid is.
            if (uid.isNullOrBlank() || uid == "null") {
                uid = ""
            }

            if (vid.isNullOrBlank() || vid == "null") {
                vid = ""
            }

            productCode = jsonObject.optString("productCode")
            xiaomiUid = jsonObject.optString("xiaomiUid")
        }
    }

    override fun toString(): String {
        return "XiaomiStore Purchase Info: $originalJson"
    }
}
