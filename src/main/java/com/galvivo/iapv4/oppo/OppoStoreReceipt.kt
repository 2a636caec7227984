/*
 * Wraps a store purchase record in a receipt for the app market store type, copying its order,
 * user and product identifiers into fields once at construction. The init block derives the
 * serialized receipt string, the unique id (the order id) and a purchase log that holds only the
 * vid. toJSON and toString append the same five identifiers to whatever the superclass produces.
 */
package com.galvivo.iapv4.oppo

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class OppoStoreReceipt(
    product: IAPV4Product,
    oppoStorePurchaseInfo: OppoStorePurchaseInfo,
    additionalInfo: String?
) : IAPV4Receipt(IAPV4Type.OPPO_APPMARKET, product, 1) {
    override val bypassInfo: String
    override val hiveiapReceipt: String
    override val purchaseLog: JSONObject
    var oppoUid: String
    var orderId: String
    var uid: String
    var vid: String
    override val uniqueId: String
    var productId: String

    init {
        orderId = oppoStorePurchaseInfo.orderId
        uid = oppoStorePurchaseInfo.uid
        vid = oppoStorePurchaseInfo.vid
        productId = oppoStorePurchaseInfo.productId
        oppoUid = oppoStorePurchaseInfo.oppoUid
        // If building this JSON throws, the receipt string becomes empty instead of failing
        // construction.
        hiveiapReceipt = try {
            val jsonObject = JSONObject()
            jsonObject.put(HiveKeys.KEY_orderId, orderId)
            jsonObject.put(HiveKeys.KEY_uid, uid)
            jsonObject.put(HiveKeys.KEY_vid, vid)
            jsonObject.put(HiveKeys.KEY_productId, productId)
            jsonObject.put(HiveKeys.KEY_oppoUid, oppoUid)
            jsonObject.toString()
        } catch (e: Throwable) {
            ""
        }
        uniqueId = orderId
        // Falls back to an empty JSON object if put throws.
        purchaseLog = try {
            val jsonObject = JSONObject()
            jsonObject.put(HiveKeys.KEY_purchase_vid, vid)
            jsonObject
        } catch (e: Throwable) {
            JSONObject()
        }
        // setBypassInfo runs after every other field is assigned, but before additionalInfo is
        // copied in below.
        bypassInfo = setBypassInfo()
        this.additionalInfo = additionalInfo
    }

    override fun toJSON(): JSONObject {
        // Starts from the superclass JSON and adds the five identifiers under the same keys used
        // in hiveiapReceipt.
        val jsonObject = super.toJSON()
        jsonObject.put(HiveKeys.KEY_orderId, orderId)
        jsonObject.put(HiveKeys.KEY_uid, uid)
        jsonObject.put(HiveKeys.KEY_vid, vid)
        jsonObject.put(HiveKeys.KEY_productId, productId)
        jsonObject.put(HiveKeys.KEY_oppoUid, oppoUid)
        return jsonObject
    }

    override fun toString(): String {
        // Each identifier goes on its own indented line after the superclass text.
        val stringBuilder = StringBuilder(super.toString())
        stringBuilder.append("\n    orderId: ").append(orderId)
        stringBuilder.append("\n    uid: ").append(uid)
        stringBuilder.append("\n    vid: ").append(vid)
        stringBuilder.append("\n    productId: ").append(productId)
        stringBuilder.append("\n    oppoUid: ").append(oppoUid)
        stringBuilder.append("\n")
        return stringBuilder.toString()
    }
}
