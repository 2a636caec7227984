/*
 * Parses a Lebi balance JSON object such as {"total":22,"real":22,"bonus":0} into total, real and
 * bonus counts, keeping the raw string for toString.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONException
import org.json.JSONObject

/**
 *
 * {"total":22,"real":22,"bonus":0}
 */
class LebiStoreBalance @Throws(JSONException::class) constructor(jsonLebiBalanceInfo: String ) {
    var originalJson : String
        internal set
    var total : Int
        internal set
    var real : Int
        internal set
    var bonus : Int
        internal set

    init {
        // A blank string is rejected before parsing; malformed JSON makes the JSONObject
        // constructor throw instead.
        if (jsonLebiBalanceInfo.isBlank()) {
            throw JSONException("jsonLebiBalanceInfo is null")
        }
        this.originalJson = jsonLebiBalanceInfo
        val balance = JSONObject(originalJson)

        // optInt yields 0 for a missing or non-numeric key, so a partial object still constructs.
        this.total = balance.optInt("total")
        this.real = balance.optInt("real")
        this.bonus = balance.optInt("bonus")
    }
    override fun toString(): String {
        return "LebiBalance Info: ${originalJson}"
    }
}
