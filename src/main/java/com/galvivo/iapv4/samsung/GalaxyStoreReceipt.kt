/*
 * Turns a completed Galaxy Store purchase into an IAPV4 receipt of type SAMSUNG_GALAXYSTORE. Every
 * derived value is computed once, at construction, from purchaseVo. hiveiapReceipt and purchaseLog
 * carry the same two keys, the purchase data JSON string and the purchase id. uniqueId is the
 * purchase id, and the purchase's passThroughParam becomes additionalInfo.
 */
package com.galvivo.iapv4.samsung

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject

class GalaxyStoreReceipt(product: IAPV4.IAPV4Product, val purchaseVo: PurchaseVo) :
    IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE, product, 6) {
    val purchaseData = purchaseVo.jsonString
    val purchaseId = purchaseVo.purchaseId
    /**
     * If building the JSON fails, the value falls back to an empty string so construction does not
     * throw.
     */
    override val hiveiapReceipt: String = runCatching {
        JSONObject().apply {
            put(HiveKeys.KEY_purchaseData, this@GalaxyStoreReceipt.purchaseVo.jsonString)
            put(HiveKeys.KEY_purchaseId, this@GalaxyStoreReceipt.purchaseVo.purchaseId)
        }.toString()
    }.getOrDefault("")
    override val uniqueId: String = this.purchaseVo.purchaseId
    /**
     * Same content as hiveiapReceipt, but kept as an object. It falls back to an empty JSONObject
     * on failure.
     */
    override val purchaseLog: JSONObject = runCatching {
        JSONObject().apply {
            put(HiveKeys.KEY_purchaseData, this@GalaxyStoreReceipt.purchaseVo.jsonString)
            put(HiveKeys.KEY_purchaseId, this@GalaxyStoreReceipt.purchaseVo.purchaseId)
        }
    }.getOrDefault(JSONObject())
    override val bypassInfo: String = setBypassInfo()

    init {
        additionalInfo = this.purchaseVo.passThroughParam
    }

    /**
     * Adds the raw purchase JSON string under "purchaseData" on top of the base receipt JSON.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            it.put("purchaseData", purchaseData)
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    PurchaseVo: " + purchaseVo.dump())
            .append("\n")
            .toString()
    }
}
