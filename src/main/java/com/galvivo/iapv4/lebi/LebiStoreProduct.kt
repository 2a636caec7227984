/*
 * Parses one store item from a JSON string into typed fields and mirrors a subset of them into the
 * inherited MarketProduct fields. Data moves one way in the constructor, from JSON to fields to
 * market values. toJSONObject writes the same nine keys back, so its output string can be parsed
 * again by the constructor.
 */
package com.galvivo.iapv4.lebi

import com.galvivo.iapv4.MarketProduct

import org.json.JSONException
import org.json.JSONObject

internal class LebiStoreProduct : MarketProduct {

    var gameName: String = ""
        internal set
    var lebi: Int = 0
        internal set
    var rmb: Double = 0.0
        internal set
    var usd: Double = 0.0
        internal set
    var billItemId: String = ""
        internal set
    var saleStatus: String = ""
        internal set
    var itemName: String = ""
        internal set
    var itemNameEn: String = ""
        internal set
    var itemDiv: String = ""
        internal set

    /**
     * Blank input throws JSONException before any parsing, and malformed JSON throws from the
     * JSONObject constructor. Missing keys do not throw: optString gives an empty string, optInt
     * gives zero, and the two doubles default to 0.0.
     */
    constructor(jsonLebiStoreProductInfo: String) {
        if (jsonLebiStoreProductInfo.isBlank()) {
            throw JSONException("jsonLebiStoreProductInfo is null")
        }
        val obj = JSONObject(jsonLebiStoreProductInfo)
        gameName = obj.optString("game_name")
        lebi = obj.optInt("lebi")
        rmb = obj.optDouble("rmb", 0.0)
        usd = obj.optDouble("usd", 0.0)
        billItemId = obj.optString("billitemid")
        saleStatus = obj.optString("sale_status")
        itemName = obj.optString("item_name")
        itemNameEn = obj.optString("item_name_en")
        itemDiv = obj.optString("itemdiv")

        // The market view prices items in the "LEBI" unit taken from the lebi count. For example,
        // {"lebi": 2000, "rmb": 20.0} gives marketPrice 2000.0, and rmb and usd are not used here.
        marketPid = billItemId
        marketCurrency = "LEBI"
        marketPrice = lebi.toDouble()
        marketTitle = itemName
        marketDescription = itemDiv
    }

    override fun toJSONObject(): JSONObject {
        val obj = JSONObject()
        obj.put("game_name", gameName)
        obj.put("lebi", lebi)
        obj.put("rmb", rmb)
        obj.put("usd", usd)
        obj.put("billitemid", billItemId)
        obj.put("sale_status", saleStatus)
        obj.put("item_name", itemName)
        obj.put("item_name_en", itemNameEn)
        obj.put("itemdiv", itemDiv)
        return obj
    }

    override fun toString(): String {
        return "LebiStoreProduct Info" + "\n" +
                " game_name: " + gameName + "\n" +
                " lebi: " + lebi + "\n" +
                " rmb: " + rmb + "\n" +
                " usd: " + usd + "\n" +
                " billitemid: " + billItemId + "\n" +
                " sale_status: " + saleStatus + "\n" +
                " item_name: " + itemName + "\n" +
                " item_name_en: " + itemNameEn + "\n" +
                " itemdiv: " + itemDiv
    }

}
