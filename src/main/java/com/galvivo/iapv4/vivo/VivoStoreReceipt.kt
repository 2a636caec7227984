/*
 * Turns a parsed vivo purchase into an IAPV4Receipt of type VIVO_APPSTORE. It copies the purchase
 * fields, then derives the receipt string, unique ID, purchase log and bypass info once, during
 * construction. The receipt string and toJSON write the same seven keys, so a key added to one
 * belongs in the other. The transaction number doubles as the unique ID.
 */
package com.galvivo.iapv4.vivo

import com.prilerex.hivecore.HiveKeys.KEY_cpOrderNumber
import com.prilerex.hivecore.HiveKeys.KEY_is_reorder
import com.prilerex.hivecore.HiveKeys.KEY_productId
import com.prilerex.hivecore.HiveKeys.KEY_productPrice
import com.prilerex.hivecore.HiveKeys.KEY_purchase_vid
import com.prilerex.hivecore.HiveKeys.KEY_transNo
import com.prilerex.hivecore.HiveKeys.KEY_uid
import com.prilerex.hivecore.HiveKeys.KEY_vid
import com.prilerex.hivecore.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class VivoStoreReceipt(
    product: IAPV4Product,
    vivoStorePurchaseInfo: VivoStorePurchaseInfo,
    additionalInfo: String?
) : IAPV4Receipt(IAPV4Type.VIVO_APPSTORE, product, 1) {

    /**
     * These are copied from the purchase info at construction and are fixed from then on.
     */
    val transNo: String
    val uid: String
    val vid: String
    val productId: String
    val cpOrderNumber: String
    val productPrice: String
    val isReOrder: Boolean

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    init {
        transNo = vivoStorePurchaseInfo.transNo
        uid = vivoStorePurchaseInfo.uid
        vid = vivoStorePurchaseInfo.vid
        productId = vivoStorePurchaseInfo.productId
        cpOrderNumber = vivoStorePurchaseInfo.cpOrderNumber
        productPrice = vivoStorePurchaseInfo.productPrice
        isReOrder = vivoStorePurchaseInfo.isReOrder // 재주문 여부

        // If building the JSON throws, the receipt string becomes empty rather than failing
        // construction.
        hiveiapReceipt = try{
            JSONObject().apply {
                put(KEY_transNo, transNo)
                put(KEY_uid, uid)
                put(KEY_vid, vid)
                put(KEY_productId, productId)
                put(KEY_cpOrderNumber, cpOrderNumber)
                put(KEY_productPrice, productPrice)
                put(KEY_is_reorder, isReOrder)
            }.toString()
        }catch (e: Throwable) {
            ""
        }

        // A transNo missing from the source JSON leaves this as an empty string, so the unique ID
        // is empty too.
        uniqueId = transNo

        // Only the vid goes into the log, under the purchase vid key; if building it throws, the
        // log is an empty object.
        purchaseLog = try{
            JSONObject().apply {
                put(KEY_purchase_vid, vid)
            }
        }catch (e: Throwable) {
            JSONObject()
        }

        // This runs after the copied fields and the other derived values are assigned, so any of
        // them it reads is already set.
        bypassInfo = setBypassInfo()

        // additionalInfo is not passed to the base constructor, so it is assigned here, last.
        this.additionalInfo = additionalInfo
    }

    /**
     * Adds the same seven fields as the receipt string on top of whatever the base JSON already
     * holds.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(KEY_transNo, transNo)
            put(KEY_uid, uid)
            put(KEY_vid, vid)
            put(KEY_productId, productId)
            put(KEY_cpOrderNumber, cpOrderNumber)
            put(KEY_productPrice, productPrice)
            put(KEY_is_reorder, isReOrder)
        }
    }

    /**
     * Appends each field on its own indented line after the base description and ends with a
     * newline.
     */
    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    transNo: ").append(this.transNo)
            .append("\n    uid: ").append(this.uid)
            .append("\n    vid: ").append(this.vid)
            .append("\n    productId: ").append(this.productId)
            .append("\n    cpOrderNumber: ").append(this.cpOrderNumber)
            .append("\n    productPrice: ").append(this.productPrice)
            .append("\n    is_reorder: ").append(this.isReOrder)
            .append("\n")
            .toString()
    }
}
