/*
 * Builds the receipt for an IAPV4 purchase of type FACEBOOK_CLOUD_GAME from the store purchase's
 * JSON string. The constructor reads that string once and derives every other value from it or
 * from the purchase: the server-facing receipt text, the unique id, the bypass info and the
 * purchase log. toJSON and toString then extend the superclass output with the same raw string.
 */
package com.galvivo.iapv4.facebook

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

internal class FBCloudGameReceipt : IAPV4.IAPV4Receipt {

    private val purchaseData: String
    override val hiveiapReceipt: String
    override val uniqueId: String
    override val bypassInfo: String
    override val purchaseLog: JSONObject

    constructor(
        product: IAPV4.IAPV4Product,
        fbProduct: FBCloudGameProduct,
        fbPurchase: FBCloudGamePurchase,
    ) : super(IAPV4.IAPV4Type.FACEBOOK_CLOUD_GAME, product, 11) {
        this.purchaseData = fbPurchase.getJsonString()
        // The raw purchase JSON is wrapped under one key, and any failure while building it leaves
        // an empty receipt string.
        this.hiveiapReceipt = runCatching {
            val jSonObject = JSONObject()
            jSonObject.put(HiveKeys.KEY_purchase_data, purchaseData)
            jSonObject.toString()
        }.getOrElse { "" }
        // Falls back to the purchase token when the payment id is blank
        this.uniqueId = fbPurchase.paymentID.takeIf { it.isNotBlank() } ?: fbPurchase.purchaseToken
        this.bypassInfo = setBypassInfo()
        // This builds a separate JSONObject with the same single key; on failure it falls back to
        // an empty object.
        this.purchaseLog = runCatching {
            val jSonObject = JSONObject()
            jSonObject.put(HiveKeys.KEY_purchase_data, purchaseData)
            jSonObject
        }.getOrElse { JSONObject() }
    }

    override fun toJSON(): JSONObject {
        // The superclass JSON is extended with the raw purchase string, so callers get the base
        // fields plus purchase_data.
        val jSonObject = super.toJSON()
        jSonObject.put(HiveKeys.KEY_purchase_data, purchaseData)
        return jSonObject
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).apply {
            append("\n    purchase_data: $purchaseData")
            append("\n")
        }.toString()
    }
}
