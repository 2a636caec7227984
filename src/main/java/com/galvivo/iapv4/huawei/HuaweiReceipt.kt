/*
 * Wraps a Huawei in-app purchase result as an IAPV4 receipt. The constructor parses the raw
 * purchase data JSON once and extracts the order, product, pay-type and payload fields. From these
 * it builds the receipt string, unique id and purchase log that the base class exposes. toJSON and
 * toString reuse these stored values rather than parsing again.
 */
package com.galvivo.iapv4.huawei

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

class HuaweiReceipt : IAPV4.IAPV4Receipt {
    // IAPV4.IAPV4Receipt 클래스에서 다음 항목을 가져다 사용해야 한다.
    // iapType, product
    // 필요한 경우 override 한다.
    // hiveiapReceipt
    // uniqueId
    // purchaseLog
    // bypassInfo

    val purchaseData: String
    val signature: String
    val carrierId: Int?
    val carrierCountry: Int?
    private val purchaseDataJSONObject: JSONObject

    val orderId: String
    val productId: String
    val priceType: String
    val developerPayload: String?

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    constructor(
        iapType: IAPV4.IAPV4Type,
        product: IAPV4.IAPV4Product,
        purchaseData: String,
        signature: String,
        carrierId: Int?,
        carrierCountry: Int?
    ) : super(iapType, product, 4) {
        this.purchaseData = purchaseData
        this.signature = signature
        this.carrierId = carrierId
        this.carrierCountry = carrierCountry

        // This parse is not wrapped like the later blocks, so purchaseData that is not valid JSON
        // makes the constructor itself throw.
        purchaseDataJSONObject = JSONObject(purchaseData)

        // optString returns an empty string for a missing key, so none of these is ever null. That
        // includes developerPayload, which becomes "" rather than null when the key is absent.
        orderId = purchaseDataJSONObject.optString("orderId")
        productId = purchaseDataJSONObject.optString("productId")
        priceType = purchaseDataJSONObject.optString("payType")
        developerPayload = purchaseDataJSONObject.optString("developerPayload")


        // Any failure while building this JSON yields an empty receipt string instead of aborting
        // construction. Carrier fields are added only when non-null.
        hiveiapReceipt = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_purchase_data, purchaseData)
                put(HiveKeys.KEY_signature, signature)
                carrierId?.let { put(HiveKeys.KEY_carrier_id, it) }
                carrierCountry?.let { put(HiveKeys.KEY_carrier_country, it) }
            }.toString()
        }.getOrDefault("")

        // orderId doubles as the unique id, so purchase data without an orderId key gives an empty
        // id.
        uniqueId = orderId

        // Adds the extracted order, product and pay-type fields to the raw data and signature. On
        // failure the log is an empty JSONObject.
        purchaseLog = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_purchaseData, purchaseData)
                put(HiveKeys.KEY_signature, signature)

                put(HiveKeys.KEY_orderId, orderId)
                put(HiveKeys.KEY_productId, productId)
                put(HiveKeys.KEY_priceType, priceType)

                carrierId?.let { put(HiveKeys.KEY_carrier_id, it) }
                carrierCountry?.let { put(HiveKeys.KEY_carrier_country, it) }
            }
        }.getOrDefault(JSONObject())

        bypassInfo = setBypassInfo()

        additionalInfo = developerPayload
    }

    override fun toJSON(): JSONObject {
        val json = super.toJSON()
        return json.apply {
            put(HiveKeys.KEY_purchaseData, purchaseData)
            put(HiveKeys.KEY_signature, signature)
            put(HiveKeys.KEY_orderId, orderId)
            put(HiveKeys.KEY_productId, productId)
            put(HiveKeys.KEY_priceType, priceType)

            // Unlike the constructor's blocks, these carrier values are passed to put even when
            // they are null.
            put(HiveKeys.KEY_carrier_id, carrierId)
            put(HiveKeys.KEY_carrier_country, carrierCountry)
        }
    }

    override fun toString(): String {
        // Pretty-prints with a four-space indent and falls back to the raw text if it cannot be
        // reparsed.
        val strPurchaseDataJSON = try {
            JSONObject(purchaseData).toString(4)
        } catch (e: Exception) {
            purchaseData
        }

        val sb = StringBuilder(super.toString())
            .append("\n")
            .append("    ").append(strPurchaseDataJSON).append("\n")

        return sb.toString()
    }
}
