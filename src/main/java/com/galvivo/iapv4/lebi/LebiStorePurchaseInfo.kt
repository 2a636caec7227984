/*
 * Holds the result of one store payment. The JSON string is parsed into typed fields, and the raw
 * text is kept in originalJson for later use and for toString. LebiStoreReceipt copies every field
 * from it.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONException
import org.json.JSONObject

internal class LebiStorePurchaseInfo {

    /*
        Payment result [Purchase Info]
        json String example.
        {
            "uid" : "xxxxxxxxxxxxxxxxxxxxxxxxxx",
            "vid" : "xxxxxxxxxx...",
            "tradeno" : "1000000000",
            "billitemid" : "appid.item.2000",
            "game_name" : "Game Name",
            "appid" : "appid",
            "trademoney" : "2000",
            "tradedate" : "2020-01-01 00:00:00",
            "itemname" : "2,000 Coins",
        }
     */

    var originalJson: String = ""
        internal set
    var uid: Long = 0L
        internal set
    var vid: Long = 0L
        internal set
    var tradeNo: Long = 0L
        internal set
    var billItemId: String = ""
        internal set
    var gameName: String = ""
        internal set
    var appId: String = ""
        internal set
    var tradeMoney: Int = 0
        internal set
    var tradeDate: String = ""
        internal set
    var itemName: String = ""
        internal set

    /**
     * Null or blank input throws JSONException. Fields absent from the JSON keep their defaults of
     * zero or an empty string.
     */
    constructor(jsonPurchaseInfo: String?) {
        if (jsonPurchaseInfo.isNullOrBlank()) {
            throw JSONException("jsonPurchaseInfo is null")
        }

        originalJson = jsonPurchaseInfo
        val obj = JSONObject(originalJson)
        // optLong and optInt coerce numeric strings. For example, "tradeno": "1000000000" yields
        // 1000000000 and "trademoney": "2000" yields 2000. A value that is not a number gives 0.
        uid = obj.optLong("uid")
        vid = obj.optLong("vid")
        tradeNo = obj.optLong("tradeno")
        billItemId = obj.optString("billitemid")
        gameName = obj.optString("game_name")
        appId = obj.optString("appid")
        tradeMoney = obj.optInt("trademoney")
        tradeDate = obj.optString("tradedate")
        itemName = obj.optString("itemname")
    }

    override fun toString(): String {
        return "LebiStore Purchase Info: "+originalJson
    }

}
