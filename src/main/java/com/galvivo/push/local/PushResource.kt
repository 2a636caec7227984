/*
 * Carries one local push, the text and images its notification shows plus the times that place its
 * alarm, and converts it to and from a JSONObject with one key per field. toJSON and fromJSON use
 * the same keys, so a push written by one is read back by the other with the same values.
 */
package com.galvivo.push.local

import org.json.JSONObject

/**
 * One registered local push: what its notification shows and when its alarm fires
 * (triggerAtTime ms after registration, which elapsedRealtime and currentTimeMillis both record).
 */
class PushResource(
    val noticeID: String,
    val title: String,
    val msg: String,
    val bigmsg: String,
    val ticker: String,
    pushID: String,
    val type: String,
    val icon: String,
    val sound: String,
    val active: String,
    val packageName: String,
    val elapsedRealtime: Long,
    val currentTimeMillis: Long,
    val triggerAtTime: Long,
    val broadcastAction: String,
    val buckettype: Int,
    val bucketsize: Int,
    val bigpicture: String,
    val icon_color: String
) {
    /**
     * The id arrives as text but is kept as an Int; text that is not a whole number makes toInt
     * throw NumberFormatException while the object is being built.
     */
    val pushID: Int = pushID.toInt()

    fun toJSON(): JSONObject = JSONObject()
        .put("noticeID", noticeID).put("title", title).put("msg", msg).put("bigmsg", bigmsg).put("ticker", ticker)
        .put("pushID", pushID).put("type", type).put("icon", icon).put("sound", sound).put("active", active)
        .put("packageName", packageName).put("elapsedRealtime", elapsedRealtime).put("currentTimeMillis", currentTimeMillis)
        .put("triggerAtTime", triggerAtTime).put("broadcastAction", broadcastAction).put("buckettype", buckettype)
        .put("bucketsize", bucketsize).put("bigpicture", bigpicture).put("icon_color", icon_color)

    companion object {
        // Only noticeID and pushID are required, and getString or getInt throw JSONException when
        // they are missing. Any other absent key falls back to empty text or 0, except bucketsize,
        // which becomes 1. pushID goes from Int to String and back to Int, so 4 becomes "4" and
        // then 4.
        fun fromJSON(json: JSONObject) = PushResource(
            json.getString("noticeID"), json.optString("title"), json.optString("msg"), json.optString("bigmsg"),
            json.optString("ticker"), json.getInt("pushID").toString(), json.optString("type"), json.optString("icon"),
            json.optString("sound"), json.optString("active"), json.optString("packageName"), json.optLong("elapsedRealtime"),
            json.optLong("currentTimeMillis"), json.optLong("triggerAtTime"), json.optString("broadcastAction"),
            json.optInt("buckettype"), json.optInt("bucketsize", 1), json.optString("bigpicture"), json.optString("icon_color")
        )
    }
}
