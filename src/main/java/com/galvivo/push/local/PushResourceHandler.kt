/*
 * Keeps registered local pushes in a ConcurrentHashMap keyed by notice ID and mirrors each add or
 * remove into private SharedPreferences as a JSON string. The map fills lazily from those
 * preferences on first touch, so lookups see pushes stored before a restart. Memory is updated
 * first and the disk write is queued with apply, so the map is current at once while the file
 * catches up later.
 */
package com.galvivo.push.local

import android.content.Context
import android.content.Intent
import com.galvivo.Configuration
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushConfig
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The registered local pushes by noticeID, kept on disk so LocalMessaging re-arms their alarms
 * when the app starts again.
 */
object PushResourceHandler {
    private const val PREFS = "hive_local_push_resources"

    /**
     * Needs Configuration.context set before first use. Entries that fail to load here are logged
     * and left out of the map, but they stay on disk.
     */
    val map: ConcurrentHashMap<String, PushResource> by lazy {
        val loaded = ConcurrentHashMap<String, PushResource>()
        Configuration.context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all.forEach { (key, value) ->
            try {
                // A value that is not a String throws ClassCastException, and bad JSON throws
                // while parsing; both reach the catch below.
                loaded[key] = PushResource.fromJSON(JSONObject(value as String))
            } catch (e: Exception) {
                LoggerImpl.w(PushConfig.TAG, "[PushResourceHandler] skip $key : $e")
            }
        }
        loaded
    }

    fun add(context: Context, noticeID: String, pushResource: PushResource) {
        // Touching map first triggers the lazy load, so stored pushes are in memory before this
        // one; an entry with the same ID is replaced in both places.
        map[noticeID] = pushResource
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(noticeID, pushResource.toJSON().toString()).apply()
    }

    fun remove(context: Context, noticeID: String) {
        map.remove(noticeID)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(noticeID).apply()
    }

    /**
     * Puts the push's fields into the intent that LocalPushReceiver gets (noticeID as an int).
     */
    fun putIntentExtra(intent: Intent, noticeID: String): Intent {
        // An unknown notice ID leaves the intent unchanged, with no extras added.
        val resource = map[noticeID] ?: return intent
        return intent.putExtra("noticeID", resource.pushID)
            .putExtra("title", resource.title)
            .putExtra("msg", resource.msg)
            .putExtra("bigmsg", resource.bigmsg)
            .putExtra("ticker", resource.ticker)
            .putExtra("type", resource.type)
            .putExtra("icon", resource.icon)
            .putExtra("sound", resource.sound)
            .putExtra("active", resource.active)
            .putExtra("packageName", resource.packageName)
            .putExtra("broadcastAction", resource.broadcastAction)
            .putExtra("buckettype", resource.buckettype)
            .putExtra("bucketsize", resource.bucketsize)
            .putExtra("bigpicture", resource.bigpicture)
            .putExtra("icon_color", resource.icon_color)
    }
}
