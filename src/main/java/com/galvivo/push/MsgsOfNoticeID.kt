/*
 * Keeps a rolling list of message texts per notification in private shared preferences, one JSON
 * array string per noticeID key, so grouped notifications can show recent lines.
 */
package com.galvivo.push

import android.content.Context
import org.json.JSONArray

/**
 * The messages shown under each noticeID, for notices that list them ("buckettype"); cleared once
 * the user opens a push.
 */
object MsgsOfNoticeID {
    private const val PREFS = "hive_push_msgs_of_notice_id"

    /**
     * Adds a message to its noticeID and returns that notice's messages, oldest first, at most
     * bucketsize (at least 1) of them.
     */
    fun add(context: Context, noticeID: Int, msg: String, bucketsize: Int): List<String> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val saved = JSONArray(prefs.getString(noticeID.toString(), "[]"))
        // Appends, then trims from the front. With ["a","b"] saved, msg "c" and bucketsize 2, the
        // result is ["b","c"]; a bucketsize of 0 or less keeps just the new message.
        val msgs = (List(saved.length()) { saved.getString(it) } + msg).takeLast(maxOf(1, bucketsize))
        prefs.edit().putString(noticeID.toString(), JSONArray(msgs).toString()).apply()
        return msgs
    }

    fun clearAllMsgs(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
