/*
 * Holds the push pipeline's shared steps as one stateless object. Receivers first pass an intent
 * through setReceiveDataNew, which tags whether it may show now, then through setReceiveData,
 * which drops it when pushes are off. Only then do they call setPushType to build and post the
 * notification. Sender IDs persist in private shared preferences, while the badge count and the
 * tapped-push queue live in Property, which is written after each change. saveReceivedPush and
 * sendReceivedPushWithCallback form a queue that lasts until a PushCallback collects it.
 */
package com.galvivo.push

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * What happens to a push between its arrival (MessagingService, ADMMessageHandler, LocalPushReceiver)
 * and its tap (NotificationMessage): the settings that let it through, the notification it shows,
 * the badge, the sender IDs FCM registered with, and the pushes tapped but not yet handed to the
 * C2S PushCallback.
 */
object PushConfig {
    val TAG = "PushConfig"

    private const val PREFS = "hive_push_config"
    private const val KEY_SENDER_IDS = "sender_ids"
    /**
     * One channel serves every push. It is created on first use with the app's label as its
     * visible name, and Android fixes its importance from then on.
     */
    private const val CHANNEL_ID = "hive_push"

    fun loadSenderIDs(context: Context): Array<String>? {
        // Null means no IDs were ever saved, which differs from a saved empty array; that one
        // yields an empty Array.
        val saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SENDER_IDS, null) ?: return null
        val array = JSONArray(saved)
        return Array(array.length()) { array.getString(it) }
    }

    fun saveSenderIDs(context: Context, senderIDs: Array<String>) {
        // Stored as a JSON array string so loadSenderIDs restores both order and count.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_SENDER_IDS, JSONArray(senderIDs.toList()).toString()).apply()
    }

    /**
     * Marks whether the push may show now: while the app is in the foreground, only when the
     * running setting of its kind (remote: "isRemotePushOperation", local: "isLocalPushOperation")
     * is on.
     */
    fun setReceiveDataNew(context: Context, intent: Intent): Intent {
        val isRemotePush = intent.getBooleanExtra("isRemotePush", false)
        // The running setting is compared with 1, so any other value suppresses display while the
        // app is in the foreground.
        val isOnRunning = if (isRemotePush) PushImpl.getOperationRemotePushOnRunning() else PushImpl.getOperationLocalPushOnRunning()
        // Outside the foreground a push may always show. For example, remote setting 0 with the
        // app in the foreground gives false.
        val isOperation = !isAppInForeground() || isOnRunning == 1
        // The extra's name depends on the kind, so callers must read the matching key; a missing
        // key reads as their default.
        intent.putExtra(if (isRemotePush) "isRemotePushOperation" else "isLocalPushOperation", isOperation)
        return intent
    }

    /**
     * Null (the push is dropped) when pushes are turned off (PushImpl.setPush(0)).
     */
    fun setReceiveData(context: Context, intent: Intent?): Intent? {
        if (intent == null) return null
        // Only USE_FALSE drops the push; any other stored value lets it through.
        if (PushImpl.getPush() == PushImpl.UsePushType.USE_FALSE.value) {
            LoggerImpl.i(TAG, "[setReceiveData] push is off: dropped")
            return null
        }
        return intent
    }

    /**
     * Shows the push as a notification under its noticeID; a tap opens NotificationMessage with the
     * push's extras. "buckettype" other than 0 lists the last "bucketsize" messages of that
     * noticeID, else "bigpicture" (an image URL) or "bigmsg" expand it.
     */
    fun setPushType(context: Context, intent: Intent) {
        // noticeID serves as both the notification id and the PendingIntent request code. A second
        // push with the same id therefore replaces the first notification and its tap extras.
        val noticeID = intent.getIntExtra("noticeID", 0)
        val title = intent.getStringExtra("title").orEmpty()
        val msg = intent.getStringExtra("msg").orEmpty()
        val bigmsg = intent.getStringExtra("bigmsg").orEmpty()
        val bigpicture = intent.getStringExtra("bigpicture").orEmpty()
        val iconColor = intent.getStringExtra("icon_color").orEmpty()
        val buckettype = intent.getIntExtra("buckettype", 0)
        LoggerImpl.i(TAG, "[setPushType] noticeID : $noticeID, type : ${intent.getStringExtra("type")}")

        // Copies every push extra so the tap activity receives the same data the receiver saw.
        val tapIntent = Intent(context, NotificationMessage::class.java).putExtras(intent)
        tapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val packageName = intent.getStringExtra("packageName") ?: context.packageName
        // When the push names no activity, the launcher activity of packageName is recorded so a
        // tap can open the app. A package without a launch intent leaves both extras as they were.
        if (intent.getStringExtra("className") == null) {
            context.packageManager.getLaunchIntentForPackage(packageName)?.component?.let {
                tapIntent.putExtra("packageName", it.packageName)
                tapIntent.putExtra("className", it.className)
            }
        }
        // UPDATE_CURRENT refreshes the extras of an earlier intent with the same request code.
        // FLAG_IMMUTABLE is added from API 23, since recent Android versions require
        // PendingIntents to state their mutability.
        val pFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        val contentIntent = PendingIntent.getActivity(context, noticeID, tapIntent, pFlag)

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and checking first keeps repeated pushes from creating
        // the channel again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT))
        }

        // Reads the stored count, adds one and saves it before building, so "4" becomes 5. A
        // missing or non-numeric value restarts at 1.
        val badge = Property.INSTANCE.getValue(PushKeys.BADGE_COUNT, "0").toIntOrNull()?.plus(1) ?: 1
        Property.INSTANCE.setValue(PushKeys.BADGE_COUNT, badge.toString())
        Property.INSTANCE.writeProperties()

        // The small icon falls back in order: the push's "icon" drawable, then the drawable
        // ic_c2s_notification_small_icon, then the app icon. A name not found as a drawable in
        // this package counts as absent; the ticker likewise falls back to msg.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(drawable(context, intent.getStringExtra("icon")) ?: drawable(context, "ic_c2s_notification_small_icon") ?: context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(msg)
            .setTicker(intent.getStringExtra("ticker").orEmpty().ifBlank { msg })
            .setNumber(badge)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
        // A malformed color string is logged, and the notification is built without a color.
        if (iconColor.isNotBlank()) {
            try { builder.color = Color.parseColor(iconColor) } catch (e: Exception) { LoggerImpl.w(TAG, "[setPushType] icon_color : $e") }
        }
        var defaults = 0
        // Sound is set explicitly rather than through defaults. A "sound" name is looked up as a
        // raw resource without its extension, so "bell.mp3" looks for raw/bell, and an unknown
        // name falls back to the default notification tone.
        if (PushImpl.getSound() == PushImpl.UsePushType.USE_TRUE.value) {
            val sound = intent.getStringExtra("sound").orEmpty()
            val rawId = if (sound.isBlank()) 0 else context.resources.getIdentifier(sound.substringBeforeLast('.'), "raw", context.packageName)
            builder.setSound(if (rawId != 0) Uri.parse("android.resource://${context.packageName}/$rawId") else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        }
        if (PushImpl.getVib() == PushImpl.UsePushType.USE_TRUE.value) defaults = defaults or NotificationCompat.DEFAULT_VIBRATE
        // defaults stays 0 unless vibration is on, so default sound and lights are never requested
        // here.
        builder.setDefaults(defaults)

        // Every push is added to its noticeID's list, even when no inbox style is used, so a later
        // bucketed push with the same noticeID includes it. bucketsize defaults to 1.
        val msgs = MsgsOfNoticeID.add(context, noticeID, msg, intent.getIntExtra("bucketsize", 1))
        // Downloads the picture synchronously on the calling thread. Any failure, a malformed URL
        // included, just drops the picture.
        val picture = if (bigpicture.isBlank()) null else try {
            URL(bigpicture).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[setPushType] bigpicture : $e")
            null
        }
        when {
            // The styles are exclusive and checked in this order: a bucketed notice with more than
            // one stored message, then a picture, then big text. With none of them, the
            // notification has no expanded style.
            buckettype != 0 && msgs.size > 1 -> builder.setStyle(NotificationCompat.InboxStyle().also { style -> msgs.forEach { style.addLine(it) } })
            picture != null -> builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(msg))
            bigmsg.isNotBlank() -> builder.setStyle(NotificationCompat.BigTextStyle().bigText(bigmsg))
        }
        nm.notify(noticeID, builder.build())
    }

    /**
     * Resets only the stored count; notifications already posted are left as they are.
     */
    fun clearBadge(context: Context) {
        Property.INSTANCE.setValue(PushKeys.BADGE_COUNT, "0")
        Property.INSTANCE.writeProperties()
    }

    /**
     * Keeps a tapped push (its noticeID and kind) for sendReceivedPushWithCallback.
     */
    fun saveReceivedPush(context: Context, bundle: Bundle) {
        // Unreadable stored data starts a new list instead of failing, and the bad value is
        // overwritten.
        val list = try { JSONArray(Property.INSTANCE.getValue(PushKeys.RECEIVED_PUSH, "[]")) } catch (e: Exception) { JSONArray() }
        // Missing keys read as 0 and false, so a bundle without noticeID is queued as local push
        // 0.
        list.put(JSONObject().put("pushID", bundle.getInt("noticeID")).put("isRemotePush", bundle.getBoolean("isRemotePush")))
        Property.INSTANCE.setValue(PushKeys.RECEIVED_PUSH, list.toString())
        Property.INSTANCE.writeProperties()
    }

    /**
     * Hands each kept push to the callback, oldest first, with the number still to come, and forgets
     * them.
     */
    fun sendReceivedPushWithCallback(cb: PushImpl.PushCallback?) {
        if (cb == null) return
        val list = try { JSONArray(Property.INSTANCE.getValue(PushKeys.RECEIVED_PUSH, "[]")) } catch (e: Exception) { JSONArray() }
        // The queue is removed and written before any callback runs, so a callback that throws
        // cannot cause entries to be delivered a second time.
        Property.INSTANCE.removeValue(PushKeys.RECEIVED_PUSH)
        Property.INSTANCE.writeProperties()
        for (i in 0 until list.length()) {
            val push = list.getJSONObject(i)
            // remain counts the entries after this one; with three queued, the callbacks get 2, 1,
            // 0.
            val remain = list.length() - i - 1
            if (push.optBoolean("isRemotePush")) cb.onReceivedGCMPush(push.optInt("pushID"), remain)
            else cb.onReceivedLocalPush(push.optInt("pushID"), remain)
        }
    }

    private fun drawable(context: Context, name: String?): Int? {
        if (name.isNullOrBlank()) return null
        // getIdentifier returns 0 for an unknown name. That becomes null so callers can chain
        // fallbacks with ?:.
        return context.resources.getIdentifier(name, "drawable", context.packageName).takeIf { it != 0 }
    }

    private fun isAppInForeground(): Boolean {
        // Asks the system for this process's own importance. Only IMPORTANCE_FOREGROUND counts, so
        // a visible but unfocused state reads as background.
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
