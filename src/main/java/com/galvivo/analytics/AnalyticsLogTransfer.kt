/*
 * Stamps analytics and debug log entries with common metadata and queues them into one of two
 * senders, each with its own persister. Callers pass a JSONObject or a map, and addLogBody adds
 * times, the time zone, a fresh id, account ids and the server id. Hive and debug logs then go to
 * the front of their queue, while ordinary analytics logs go to the back. Ordinary logs are
 * dropped once in-flight plus queued entries reach the queue limit. The remaining methods forward
 * load, save, count and ready-state calls to the senders.
 */
package com.galvivo.analytics

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.HiveTime
import com.prilerex.hivecore.put
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal object AnalyticsLogTransfer {

    private const val DEBUG_DEFAULT_TIMER_SECONDS = 1f
    private const val DEBUG_MAX_SEND_LOG_COUNT = 1000
    private const val DEBUG_MAX_SAVE_COUNT = 10000

    internal val analyticsSender: AnalyticsLogSender
    internal val debugLogSender: AnalyticsLogSender

    /**
     * Runs on first access of the object. The analytics sender takes its limits and cycle from
     * AnalyticsImpl as they stand at that moment. The debug sender uses the fixed constants above
     * and is the only one built with isBlockLog true.
     */
    init {
        analyticsSender = AnalyticsLogSender(
            path = "/hive_analytics/",
            maxSendLogCount = AnalyticsImpl.analyticsSendLimit,
            maxSaveLogCount = AnalyticsImpl.analyticsQueueLimit,
            sendingCycleSecond = AnalyticsImpl.analyticsSendCycleSeconds,
            isBlockLog = false
        )
        debugLogSender = AnalyticsLogSender(
            path = "/hive_log/",
            maxSendLogCount = DEBUG_MAX_SEND_LOG_COUNT,
            maxSaveLogCount = DEBUG_MAX_SAVE_COUNT,
            sendingCycleSecond = DEBUG_DEFAULT_TIMER_SECONDS,
            isBlockLog = true
        )
    }

    /**
     * The body is empty, so calling it only forces the object's init and ensures both senders
     * exist.
     */
    fun initialize() {}

    private fun addLogBody(loggingData: JSONObject) {
        try {
            // The formatter has no zone set, so both date strings use the JVM default zone; the
            // GMT calendar only supplies the current instant.
            val unknownFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

            val utcCurrentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time

            val hiveTime = HiveTime
            // Hive server time when a base time is set, device time otherwise
            val logTime = if (hiveTime.isSetBaseTime()) hiveTime.hiveTime else utcCurrentTime
            val dateTime = unknownFormat.format(logTime)
            loggingData.put(HiveKeys.KEY_dateTime, dateTime)

            val deviceDateTime = unknownFormat.format(utcCurrentTime)
            loggingData.put(HiveKeys.KEY_device_dateTime, deviceDateTime)

            val rule822TimeZone = SimpleDateFormat("Z", Locale.US)
            // Turns the RFC 822 offset into GMT form: for example, "+0900" splits into "+09" and
            // "00", giving "GMT+09:00".
            val timezoneOffset = rule822TimeZone.format(logTime).run {
                val hour = substring(0, 3)
                val min = substring(3, 5)
                "GMT$hour:$min"
            }
            loggingData.put(HiveKeys.KEY_timezone, timezoneOffset)

            val isHiveTime: Boolean = hiveTime.isSetBaseTime()
            loggingData.put(HiveKeys.KEY_is_hive_time, isHiveTime)

            val currentGuid = UUID.randomUUID().toString().run {
                replace("-", "", false)
            }
            loggingData.put(HiveKeys.KEY_guid.value, currentGuid)

            val instance = HiveLifecycle.account
            var vid = instance.vid ?: ""
            var uid = instance.uid ?: ""
            var did = instance.did ?: ""

            // The device id falls back to the auth.did property, then to authv4.did, and stays
            // empty if neither is set.
            if (did.isBlank()) did = Property.INSTANCE.getValue("auth.did") ?: ""
            if (did.isBlank()) did = Property.INSTANCE.getValue("authv4.did") ?: ""

            loggingData.put(HiveKeys.KEY_vid, vid)
            loggingData.put(HiveKeys.KEY_vid_type, instance.vidType)
            loggingData.put(HiveKeys.KEY_uid, uid)
            loggingData.put(HiveKeys.KEY_did, did)
            if (!loggingData.has("category")) {
                loggingData.put(HiveKeys.KEY_category, "test")
            }
            loggingData.put(HiveKeys.KEY_server_id, Configuration.serverId)
        } catch (e: JSONException) {
            // A failed put keeps the fields added before it, and the caller still queues the
            // partly stamped entry.
            e.printStackTrace()
        }
    }

    fun loadSavedLog() {
        analyticsSender.logPersister.loadLogFile(true)
    }

    fun remainLogCount(): Int {
        return analyticsSender.logPersister.getLogCount()
    }

    fun saveAndClearLog() {
        // Writes the queue to file only when it holds at least one entry; with an empty queue,
        // saveLogFile is not called.
        analyticsSender.logPersister.also { if (it.getLogCount() > 0) it.saveLogFile(true) }
    }

    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        return sendAnalyticsLog(Android.mapToJSON(logData) as JSONObject)
    }

    fun sendAnalyticsLog(
        jsonLogData: JSONObject,
        isHiveLog: Boolean,
        logPersister: AnalyticsLogPersisterV2
    ): Boolean {
        addLogBody(jsonLogData)
        return if (isHiveLog) {
            logPersister.pushFrontLogs(jsonLogData)
        } else {
            logPersister.pushBackLogs(jsonLogData)
        }
    }

    fun sendAnalyticsLog(jsonLogData: JSONObject): Boolean {
        val sender = analyticsSender
        // Counts entries in flight plus entries queued. For example, with a limit of 100, 40
        // sending and 60 queued, the log is rejected and false is returned before any metadata is
        // added.
        return if ((sender.currentSendingCount + sender.logPersister.getLogCount())
            < AnalyticsImpl.analyticsQueueLimit
        ) {
            sendAnalyticsLog(jsonLogData, false, sender.logPersister)
        } else {
            false
        }
    }

    /**
     * Hive logs, like debug logs below, skip the queue-limit check and are pushed to the front of
     * their queue.
     */
    fun sendAnalyticsHiveLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, analyticsSender.logPersister)
    }

    fun sendDebugLog(jsonLogData: JSONObject): Boolean {
        return sendAnalyticsLog(jsonLogData, true, debugLogSender.logPersister)
    }

    fun setSenderReadyState(readyFlag: Boolean) {
        analyticsSender.setIsReadyToSending(readyFlag)
        debugLogSender.setIsReadyToSending(readyFlag)
    }

}
