/*
 * Wraps a parsed Xiaomi store purchase as an IAPV4Receipt of type XIAOMI_APPSTORE and copies its
 * five purchase fields once at construction. Those fields feed the compact hiveiapReceipt string,
 * the purchaseLog object, and toJSON, which extends the base receipt JSON with the same keys that
 * hiveiapReceipt carries.
 */
package com.galvivo.iapv4.xiaomi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

internal class XiaomiStoreReceipt(
        product: IAPV4Product,
        xiaomiStorePurchaseInfo: XiaomiStorePurchaseInfo,
        additionalInfo: String?
) : IAPV4Receipt(IAPV4Type.XIAOMI_APPSTORE, product, 1) {

    /**
     * Property initializers run top to bottom, so these copies must stay above hiveiapReceipt,
     * uniqueId and purchaseLog, which read them while the object is being built.
     */
    val cpOrderId = xiaomiStorePurchaseInfo.cpOrderId

    val uid = xiaomiStorePurchaseInfo.uid
    val vid = xiaomiStorePurchaseInfo.vid
    val productCode = xiaomiStorePurchaseInfo.productCode
    val xiaomiUid = xiaomiStorePurchaseInfo.xiaomiUid

    /**
     * Any failure while building the JSON leaves the receipt string empty instead of failing
     * construction.
     */
    override val hiveiapReceipt: String = try {
        JSONObject().apply {
            put(HiveKeys.KEY_cpOrderId, cpOrderId)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productCode, productCode)
            put(HiveKeys.KEY_xiaomiUid, xiaomiUid)
        }.toString()
    } catch (e: Throwable) {
        ""
    }

    /**
     * The receipt is identified by cpOrderId alone, so two purchases with the same cpOrderId share
     * a uniqueId.
     */
    override val uniqueId: String = cpOrderId

    override val purchaseLog: JSONObject = try {
        JSONObject().apply {
            put(HiveKeys.KEY_purchase_vid, vid)
        }
    } catch (e: Throwable) {
        JSONObject()
    }

    override val bypassInfo = setBypassInfo()

    init {
        // Runs after every property initializer above, including bypassInfo, so those initializers
        // run before this assignment.
        this.additionalInfo = additionalInfo
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_cpOrderId, cpOrderId)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productCode, productCode)
            put(HiveKeys.KEY_xiaomiUid, xiaomiUid)
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString())
                .append("\n    cpOrderId: $cpOrderId")
                .append("\n    uid: $uid")
                .append("\n    vid: $vid")
                .append("\n    productCode: $productCode")
                .append("\n    xiaomiUid: $xiaomiUid")
                .append("\n")
                .toString()
    }
}
