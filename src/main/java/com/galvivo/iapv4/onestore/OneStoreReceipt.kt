/*
 * Records a completed store purchase as an IAPV4 receipt. Property initializers copy each
 * PurchaseData field once at construction. The init block then derives the overrides the base
 * receipt requires: hiveiapReceipt wraps the raw purchase JSON together with its signature,
 * uniqueId is the order id, and purchaseLog holds the store code. The developer payload becomes
 * additionalInfo. toJSON and toString extend the base output with every copied field.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.PurchaseData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

class OneStoreReceipt(
    product: IAPV4.IAPV4Product,
    purchase: PurchaseData,
    storeCode: String?
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.ONESTORE, product, 6) {

    val purchaseData: String? = purchase.originalJson
    val signature: String? = purchase.signature
    val orderId: String = purchase.orderId
    val packageName: String? = purchase.packageName
    val productId: String? = purchase.productId
    val purchaseTime: Long = purchase.purchaseTime
    /**
     * Stored as 1 when acknowledged and 0 otherwise, so toJSON emits a number rather than a
     * Boolean.
     */
    val acknowledgeState: Int = if (purchase.isAcknowledged) 1 else 0
    val purchaseToken: String? = purchase.purchaseToken
    val billingKey: String? = purchase.billingKey
    val purchaseState: Int = purchase.purchaseState
    val recurringState: Int = purchase.recurringState
    val developerPayload: String? = purchase.developerPayload

    val purchase: PurchaseData = purchase

    val storeCode: String? = storeCode

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    init {
        // 한번더 포장
        hiveiapReceipt = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_purchase_data, purchaseData)
                it.put(HiveKeys.KEY_signature, signature)
            }.toString()
        } catch (ignore: Throwable) {
            ""
        }
        // The order id is the receipt's unique key, so two receipts for the same order share it.
        uniqueId = orderId
        purchaseLog = try {
            JSONObject().also {
                it.put(HiveKeys.KEY_store_code, storeCode)
            }
        } catch (ignore: Throwable) {
            JSONObject()
        }
        // Called only after hiveiapReceipt, uniqueId and purchaseLog have been assigned in this
        // block.
        bypassInfo = setBypassInfo()
        additionalInfo = developerPayload
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            // This key is the camel-case KEY_purchaseData, unlike KEY_purchase_data used inside
            // hiveiapReceipt.
            it.put(HiveKeys.KEY_purchaseData, purchaseData)
            it.put(HiveKeys.KEY_signature, signature)
            it.put(HiveKeys.KEY_orderId, orderId)
            it.put(HiveKeys.KEY_packageName, packageName)
            it.put(HiveKeys.KEY_productId, productId)
            it.put(HiveKeys.KEY_purchaseTime, purchaseTime)
            it.put(HiveKeys.KEY_acknowledgeState, acknowledgeState)
            it.put(HiveKeys.KEY_purchaseToken, purchaseToken)
            it.put(HiveKeys.KEY_billingKey, billingKey)
            it.put(HiveKeys.KEY_purchaseState, purchaseState)
            it.put(HiveKeys.KEY_recurringState, recurringState)
            it.put(HiveKeys.KEY_storeCode, storeCode)
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).run {
            append("\n    purchaseData: ${purchaseData}")
            append("\n    signature: ${signature}")
            // appendLine adds a break before the next field's own leading newline, which leaves a
            // blank line between groups.
            appendLine()
            append("\n    orderId: ${orderId}")
            append("\n    packageName: ${packageName}")
            append("\n    productId: ${productId}")
            append("\n    purchaseTime: ${purchaseTime}")
            append("\n    acknowledgeState: ${acknowledgeState}")
            append("\n    purchaseToken: ${purchaseToken}")
            append("\n    billingKey: ${billingKey}")
            append("\n    purchaseState: ${purchaseState}")
            append("\n    recurringState: ${recurringState}")
            append("\n    storeCode: ${storeCode}")
            appendLine()
            toString()
        }
    }
}
