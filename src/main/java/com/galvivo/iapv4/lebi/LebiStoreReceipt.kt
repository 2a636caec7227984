/*
 * Turns a parsed store payment into a purchase receipt of type HIVE_LEBI. The constructor copies
 * the payment fields, then derives the values the base receipt needs: a small JSON receipt string,
 * a unique id, a purchase log and bypass info. toJSON and toString add the copied fields to the
 * base output.
 */
package com.galvivo.iapv4.lebi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4

import org.json.JSONObject

class LebiStoreReceipt : IAPV4.IAPV4Receipt {

    val vidType: String?
    val tradeno: Long
    val uid: Long
    val vid: Long
    val billItemId: String
    val gameName: String
    val appId: String
    val tradeMoney: Int
    val tradeDate: String
    val itemName: String
    val originalJson: String

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    internal constructor(
        product: IAPV4.IAPV4Product,
        additionalInfo: String?,
        lebiStorePurchaseInfo: LebiStorePurchaseInfo
    ) : super(IAPV4.IAPV4Type.HIVE_LEBI, product, 1) {
        // vidType comes from the account held by the base receipt, not from the payment JSON, and
        // it may be null.
        this.vidType = account.vidType
        this.tradeno = lebiStorePurchaseInfo.tradeNo
        this.uid = lebiStorePurchaseInfo.uid
        this.vid = lebiStorePurchaseInfo.vid
        this.billItemId = lebiStorePurchaseInfo.billItemId
        this.gameName = lebiStorePurchaseInfo.gameName
        this.appId = lebiStorePurchaseInfo.appId
        this.tradeMoney = lebiStorePurchaseInfo.tradeMoney
        this.tradeDate = lebiStorePurchaseInfo.tradeDate
        this.itemName = lebiStorePurchaseInfo.itemName
        this.originalJson = lebiStorePurchaseInfo.originalJson
        // Only identifying fields go into this receipt string. Any exception while building it
        // leaves an empty string instead of failing the constructor.
        this.hiveiapReceipt = try {
             JSONObject().apply {
                put(HiveKeys.KEY_uid, uid)
                put(HiveKeys.KEY_vid, vid)
                put(HiveKeys.KEY_vid_type, vidType)
                put(HiveKeys.KEY_tradeno, tradeno)
                put(HiveKeys.KEY_billitemid, billItemId)
            }.toString()
        } catch (e: Throwable) {
            ""
        }
        // The trade number doubles as the unique id, so tradeno 1000000000 gives "1000000000". A
        // payment parsed without a trade number gives "0".
        this.uniqueId = tradeno.toString()
        // On failure the log is an empty JSON object instead of null.
        this.purchaseLog = try {
            JSONObject().apply {
              put(HiveKeys.KEY_purchase_vid, vid.toString())
            }
        } catch (e: Throwable) {
            JSONObject()
        }
        // Computed once, after all the receipt fields above are assigned and before additionalInfo
        // is set.
        this.bypassInfo = this.setBypassInfo()

        this.additionalInfo = additionalInfo
    }

    /**
     * Values are added on top of the base JSON, so any key the base JSON already has is
     * overwritten here.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_tradeno, tradeno)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_billItemId, billItemId)
            put(HiveKeys.KEY_gameName, gameName)
            put(HiveKeys.KEY_appId, appId)
            put(HiveKeys.KEY_tradeMoney, tradeMoney)
            put(HiveKeys.KEY_tradeDate, tradeDate)
            put(HiveKeys.KEY_itemName, itemName)
            put(HiveKeys.KEY_originalJson, originalJson)
        }
    }

    override fun toString(): String {
        return super.toString() + "\n" +
                "    billItemId: "+billItemId + "\n" +
                "\n    uid: "+uid + "\n" +
                "    vid: "+vid + "\n" +
                "    tradeno: "+tradeno + "\n" +
                "\n    gameName: "+gameName + "\n" +
                "    appId: "+appId + "\n" +
                "    tradeMoney: "+tradeMoney + "\n" +
                "    tradeDate: "+tradeDate + "\n" +
                "    itemName: "+itemName + "\n" +
                "    originalJson: "+originalJson + "\n"
    }

}
