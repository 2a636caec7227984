/*
 * Parses one purchase JSON object into mutable fields and keeps the source object in item.
 * getJsonString returns that object's text. Because this is a data class with item as its only
 * constructor property, equals, hashCode and toString use item alone and ignore the parsed fields.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.analytics.logger.LoggerImpl

import org.json.JSONObject

internal data class FBCloudGamePurchase(val item: JSONObject) {
    var purchaseToken: String = ""
    var signedRequest: String = ""
    var purchasePrice: JSONObject? = null
    var purchaseTime: Long = 0L
    var developerPayload: String = ""
    var purchasePlatform: String = ""
    var isConsumed = false
    var paymentID: String = ""
    var productID: String = ""
    var paymentActionType: String = ""

    init {
        try {
            isConsumed = item.optBoolean("isConsumed", false)
            paymentActionType = item.optString("paymentActionType")
            paymentID = item.optString("paymentID")
            productID = item.optString("productID")
            // optJSONObject gives null when the key is missing or its value is not an object, so
            // purchasePrice may stay null.
            purchasePrice = item.optJSONObject("purchasePrice")
            // optLong returns 0 for a missing or non-numeric value, matching the field's default.
            purchaseTime = item.optLong("purchaseTime")
            purchaseToken = item.optString("purchaseToken")
            signedRequest = item.optString("signedRequest")
            developerPayload = item.optString("developerPayload")
            purchasePlatform = item.optString("purchasePlatform")
        } catch (e: Exception) {
            LoggerImpl.w("Failed JSON Parsing(JSONObject to Object) in FBCloudGameProduct. e: ${e.message}")
        }
    }

    /**
     * Returns the source JSON, not the current field values, so later changes to the vars do not
     * appear here.
     */
    fun getJsonString(): String {
        return item.toString()
    }
}
