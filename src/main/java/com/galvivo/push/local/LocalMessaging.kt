/*
 * Schedules local notifications as AlarmManager broadcasts to LocalPushReceiver, each keyed by its
 * noticeID. That id is both the PendingIntent request code and the key under which
 * PushResourceHandler stores the notice. Every register and unregister call becomes one task on
 * registerQueue, whether it starts from a JSONObject, a Push.LocalPush or a list of ids, so a
 * cancel queued after a registration runs after it. On first access to the object, init re-arms an
 * alarm for every stored resource, so Configuration.context must be ready by then.
 */
package com.galvivo.push.local

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushConfig
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object LocalMessaging {

    /**
     * FIFO of pending register and unregister tasks; it is also the lock that keeps two tasks from
     * running at the same time.
     */
    val registerQueue: ConcurrentLinkedQueue<Runnable> = ConcurrentLinkedQueue<Runnable>()
    /**
     * The scope is private and never cancelled here, so queued tasks keep running for the life of
     * the process.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Each offer is paired with one launch that polls one task, so every queued task runs once.
     * The tasks run on Dispatchers.Default one at a time, in the order they were queued.
     */
    private fun addRegisterQueue(runnable: Runnable) {
        // runCatching discards any exception from the offer, so the caller never sees a failure
        // here.
        registerQueue.runCatching { offer(runnable) }

        // Each launched coroutine takes and runs one queued task
        scope.launch {
            synchronized(registerQueue) {
                // A task that throws is caught by runCatching, so one failing registration does
                // not stop later launches from draining the queue.
                registerQueue.runCatching { poll()?.run() }
            }
        }
    }

    init {
        // Runs once, on first access to the object, on the calling thread rather than through the
        // queue.
        loadConfig()
    }

    private fun loadConfig() {
        LoggerImpl.d(PushConfig.TAG, "loadConfig")
        val context = Configuration.context
        val alarmManager: AlarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Each stored resource gets its alarm set again; the loop does nothing when the map is
        // empty.
        for (pushResource in PushResourceHandler.map.values) {
            val intent1 = Intent(context.applicationContext, LocalPushReceiver::class.java)
            // The receiver finds the notice through this extra, and the request code below uses
            // the same id, so an alarm already set for it is replaced rather than duplicated.
            val intent2 = PushResourceHandler.putIntentExtra(intent1, pushResource.noticeID)
            // Android 12 and above require an explicit mutability flag; FLAG_UPDATE_CURRENT swaps
            // in the new extras when a PendingIntent with the same request code and intent already
            // exists.
            val pFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Example: a notice registered at wall time T with after=60 is re-armed for T + 60000
            // ms; if that moment has already passed, AlarmManager fires it right away.
            val pendingIntent = PendingIntent.getBroadcast(context.applicationContext, pushResource.noticeID.toInt(), intent2, pFlag)

            // The wall-clock time of registration plus the delay: the boot-relative clock starts
            // again at a reboot, the wall clock does not.
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                pushResource.currentTimeMillis + pushResource.triggerAtTime,
                pendingIntent
            )
        }

    }

    fun registerLocalpush(jsonObj: JSONObject) {
        LoggerImpl.i(Push.TAG, "registerLocalPush (jsonPushData) : $jsonObj")
        // Falls back to 1 when noticeID is missing or not an int, so all such calls share id 1 and
        // replace each other.
        var noticeID = 1
        try {
            noticeID = jsonObj.getInt("noticeID")
        } catch (e: JSONException) {
            LoggerImpl.w(Push.TAG, "registerLocalPush JSONObject param Exception : $jsonObj")
            LoggerImpl.w(Push.TAG, e.toString())
        }

        // The opt getters do not throw for a missing key; only noticeID is read strictly.
        val title = jsonObj.optString("title")
        val msg = jsonObj.optString("msg")
        val bigmsg = jsonObj.optString("bigmsg")
        val ticker = jsonObj.optString("ticker")
        val type = jsonObj.optString("type")
        val icon = jsonObj.optString("icon")
        val sound = jsonObj.optString("sound")
        val active = jsonObj.optString("active")
        // after is in seconds and is multiplied by 1000 when the task runs; its default of 0 fires
        // at once, while bucketsize defaults to 1 and buckettype to 0.
        val after = jsonObj.optLong("after", 0)
        val broadcastAction = jsonObj.optString("broadcastAction")
        val buckettype = jsonObj.optInt("buckettype", 0)
        val bucketsize = jsonObj.optInt("bucketsize", 1)
        val bigpicture = jsonObj.optString("bigpicture")
        val icon_color = jsonObj.optString("icon_color")

        registerLocalpush(
            noticeID,
            title,
            msg,
            bigmsg,
            ticker,
            type,
            icon,
            sound,
            active,
            after,
            broadcastAction,
            buckettype,
            bucketsize,
            bigpicture,
            icon_color
        )
    }

    fun unRegisterAllLocalPush() {
        LoggerImpl.i(Push.TAG, "unRegisterAllLocalPush start")
        // Each iteration only queues a cancel task; the actual removals happen later, on the
        // queue.
        for (pushResource in PushResourceHandler.map.values) {
            val pushID = pushResource.pushID
            unRegisterLocalpush(pushID)
        }
    }

    fun unRegisterLocalpush(pushID: Int) {
        // Queued like registrations, so cancelling an id that was just registered runs after that
        // registration's task.
        addRegisterQueue(Runnable {
            LoggerImpl.d(Push.TAG, "unRegisterLocalPush start : $pushID")

            val applicationContext = Configuration.context
            // No extras are set, and that is enough: PendingIntent matching ignores extras and
            // compares the request code and the intent's component, so this still finds the alarm
            // that registerLocalpush made for the same id.
            val intent = Intent(applicationContext.applicationContext, LocalPushReceiver::class.java)
            val pFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent = PendingIntent.getBroadcast(applicationContext.applicationContext, pushID, intent, pFlag)
            val alarmManager: AlarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // The stored resource is removed as well, so loadConfig will not re-arm it later.
            PushResourceHandler.remove(applicationContext, pushID.toString())
            alarmManager.cancel(pendingIntent)
        })
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        // A null list is ignored; a duplicate id just queues the same cancel twice.
        if (noticeIDs != null) {
            for (i in noticeIDs) {
                unRegisterLocalpush(i)
            }
        }
    }

    /**
     * Takes the same path as the JSON overload, with the fields read straight from the LocalPush
     * object.
     */
    fun registerLocalpush(localPush: Push.LocalPush) {
        LoggerImpl.i(Push.TAG, "registerLocalPush (localPush) : $localPush")


        registerLocalpush(
            localPush.noticeID,
            localPush.title,
            localPush.msg,
            localPush.bigmsg,
            localPush.ticker,
            localPush.type,
            localPush.icon,
            localPush.sound,
            localPush.active,
            localPush.after,
            localPush.broadcastAction,
            localPush.buckettype,
            localPush.bucketsize,
            localPush.bigpicture,
            localPush.icon_color
        )
    }

    /**
     * @param noticeID  int type의 noticeID
     * @param title     푸시 Notice의 title Text
     * @param msg       푸시 Notice의 message Text
     * @param bigmsg    푸시 Notice의 long type message Text
     * @param ticker    푸시의 ticker
     * @param type      푸시 type
     * @param icon      푸시 Notice의 icon.
     * @param sound     푸시 Notice의 sound.
     * @param active    푸시 Notice의 active.
     * @param after     푸시 Notification의 delay 시간. "after=0"은 delay 없이 바로 Notification을 띄운다.
     * @param buckettype bucket type
     * @param bucketsize bucket size
     * @param bigpicture big image url
     */
    private fun registerLocalpush(
        noticeID: Int,
        title: String,
        msg: String,
        bigmsg: String,
        ticker: String,
        type: String,
        icon: String,
        sound: String,
        active: String,
        after: Long,
        broadcastAction: String,
        buckettype: Int,
        bucketsize: Int,
        bigpicture: String,
        icon_color: String
    ) {
        // Everything, including reading the clocks, happens when the task runs, so the delay
        // counts from execution rather than from the call.
        addRegisterQueue(Runnable {
            LoggerImpl.d(Push.TAG, "registerLocalPush start : $noticeID")
            val context = Configuration.context
            val intent = Intent(context.applicationContext, LocalPushReceiver::class.java)

            val elapsedRealtime = SystemClock.elapsedRealtime()
            val currentTimeMillis = System.currentTimeMillis()
            // Example: after=30 gives 30000 ms, so the alarm is set for elapsedRealtime + 30000.
            val afterTimeMillis = after * 1000

            //----------------------------------------------------------------
            //	Intent Extra 넣기
            //----------------------------------------------------------------
            val pushResource = PushResource(
                noticeID.toString(),
                title,
                msg,
                bigmsg,
                ticker,
                noticeID.toString(),
                type,
                icon,
                sound,
                active,
                context.packageName,
                elapsedRealtime,
                currentTimeMillis,
                afterTimeMillis,
                broadcastAction,
                buckettype,
                bucketsize,
                bigpicture,
                icon_color
            )

            // Stores the resource before the alarm is armed, so loadConfig can re-arm it later
            // using the saved currentTimeMillis and afterTimeMillis.
            PushResourceHandler.add(context.applicationContext, noticeID.toString(), pushResource)
            val intent1 = PushResourceHandler.putIntentExtra(intent, noticeID.toString())



            val pFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT

            // With noticeID as the request code and FLAG_UPDATE_CURRENT, registering the same id
            // again reuses one PendingIntent, and AlarmManager replaces its previous alarm instead
            // of adding a second.
            val pendingIntent = PendingIntent.getBroadcast(context.applicationContext, noticeID, intent1, pFlag)
            val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From Android 6, setAndAllowWhileIdle lets the alarm fire during Doze, while older
            // versions use plain set; both count on the boot-relative clock, which keeps running
            // in deep sleep.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    elapsedRealtime + afterTimeMillis, pendingIntent
                )
            } else {
                alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    elapsedRealtime + afterTimeMillis, pendingIntent
                )
            }
        })
    }
}
