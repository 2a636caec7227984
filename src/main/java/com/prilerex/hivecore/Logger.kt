/*
 * Logger sends leveled messages to Logcat and to registered listeners. Each call builds a "Hive"
 * or "Hive/tag" tag, replaces a null message with "(null)", and prints only when printing is
 * enabled and the level passes the filter. Events are also queued for listeners whenever any are
 * registered. A short-lived worker thread empties the queue and posts each event to every listener
 * on that listener's Handler. An atomic idle flag keeps a second worker from starting while one is
 * active.
 */
package com.prilerex.hivecore

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

object Logger {
    private const val TAG = "Hive"

    /**
     * Turns on printing for log(), protocolLog() and coreLog(), while logEnable affects only
     * log().
     */
    var coreLogEnable = false
    var logEnable = false
    var remoteLogEnable = false
    /**
     * The serviceLog level gates printing in log(), and the coreLog level gates protocolLog() and
     * coreLog(); both are compared by ordinal.
     */
    var logFilter = LogFilter()

    /**
     * Declaration order sets the ordinals, so filtering depends on it: a filter of Error lets only
     * Error and None through, and None is never printed by outputLog.
     */
    enum class LogType {
        Verbose,
        Debug,
        Info,
        Warning,
        Error,
        None,
    }

    private data class LogData(
            val type: LogType,
            val tag: String,
            val message: String,
    )

    interface OnLoggerListener {
        fun onLogEvent(type: LogType, tag: String, message: String)
    }

    class LogFilter {
        var serviceLog = LogType.Verbose
        var coreLog = LogType.Verbose
    }

    private val logQueue = ArrayList<LogData>()
    /**
     * Insertion order decides the order in which listeners are notified. Adding the same listener
     * again replaces its Handler.
     */
    private val listenerMap = LinkedHashMap<OnLoggerListener, Handler>()
    private var isIdle = AtomicBoolean(true)

    fun d(message: String?) {
        d(null, message)
    }

    fun v(message: String?) {
        v(null, message)
    }

    fun i(message: String?) {
        i(null, message)
    }

    fun w(message: String?) {
        w(null, message)
    }

    fun e(message: String?) {
        e(null, message)
    }

    fun d(tag: String?, message: String?) {
        log(LogType.Debug, tag, message)
    }

    fun v(tag: String?, message: String?) {
        log(LogType.Verbose, tag, message)
    }

    fun i(tag: String?, message: String?) {
        log(LogType.Info, tag, message)
    }

    fun w(tag: String?, message: String?) {
        log(LogType.Warning, tag, message)
    }

    fun e(tag: String?, message: String?) {
        log(LogType.Error, tag, message)
    }

    /**
     * By default the callbacks run on the main thread.
     */
    fun addListener(listener: OnLoggerListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        listener?.let {
            listenerMap[it] = handler
        }
    }

    fun removeListener(listener: OnLoggerListener?) {
        listener?.let {
            listenerMap.remove(it)
        }
    }

    fun removeAllListener() {
        listenerMap.clear()
    }

    // Long messages are printed in chunks of 4000 characters
    private fun printLog(
            type: LogType,
            logTag: String,
            message: String,
    ) {
        // A 9000-character message prints as chunks of 4000, 4000 and 1000 characters.
        if (message.length > 4000) {
            outputLog(type, logTag, message.substring(0, 4000))
            printLog(type, logTag, message.substring(4000))
        } else {
            outputLog(type, logTag, message)
        }
    }

    private fun outputLog(
            type: LogType,
            logTag: String,
            message: String,
    ) {
        when (type) {
            LogType.Verbose -> Log.v(logTag, message)
            LogType.Debug -> Log.d(logTag, message)
            LogType.Error -> Log.e(logTag, message)
            LogType.Info -> Log.i(logTag, message)
            LogType.Warning -> Log.w(logTag, message)
            LogType.None -> {}
        }
    }

    private fun log(
            type: LogType = LogType.Debug,
            tag: String?,
            message: String? = "(null)",
    ) {
        val logTag = if (tag.isNullOrBlank()) TAG else "$TAG/$tag"
        val msg = message ?: "(null)"
        val isPrint = logEnable || coreLogEnable
        // remoteLogEnable forces printing regardless of the enable flags and the filter. With
        // logEnable on and serviceLog set to Warning, an Info message (ordinal 2 < 3) is not
        // printed but still reaches listeners.
        if (remoteLogEnable || (isPrint && type.ordinal >= logFilter.serviceLog.ordinal)) {
            printLog(type, logTag, msg)
        }

        sendLogEvent(type, logTag, msg)
    }

    fun protocolLog(
            message: String,
            type: LogType = LogType.Debug,
    ) {
        val logTag = "HiveProtocol"
        val msg = "[$logTag] $message"
        val isPrint = coreLogEnable
        if (remoteLogEnable || (isPrint && type.ordinal >= logFilter.coreLog.ordinal)) {
            printLog(type, logTag, msg)
        }
        // Listeners always receive Verbose here, whatever type was passed in.
        sendLogEvent(LogType.Verbose, logTag, msg)
    }

    internal fun coreLog(
            message: String,
            type: LogType = LogType.Debug,
    ) {
        val logTag = "HiveCore"
        val msg = "[$logTag] $message"
        val isPrint = coreLogEnable
        if (remoteLogEnable || (isPrint && type.ordinal >= logFilter.coreLog.ordinal)) {
            printLog(type, logTag, msg)
        }
        sendLogEvent(LogType.Verbose, logTag, msg)
    }

    // Queues the event and, if no worker is running, starts one that drains the queue to every listener's handler
    private fun sendLogEvent(
            type: LogType,
            tag: String,
            message: String,
    ) {
        // With no listeners, nothing is queued and no worker is started.
        if (listenerMap.isEmpty()) {
            return
        }
        synchronized(logQueue) {
            logQueue.add(LogData(type, tag, message))
        }
        // Only the caller that flips the flag from idle starts a worker. Other callers just
        // enqueue and rely on the running loop.
        if (isIdle.compareAndSet(true, false)) {
            val thread = HandlerThread("logWorkerThread")
            thread.start()
            Handler(thread.looper).post {
                while (true) {
                    val logData = synchronized(logQueue) {
                        // Events are removed oldest first, so listeners see them in the order they
                        // were logged.
                        if (logQueue.isEmpty()) null else logQueue.removeAt(0)
                    } ?: break
                    listenerMap.forEach {
                        it.value.post {
                            it.key.onLogEvent(logData.type, logData.tag, logData.message)
                        }
                    }
                }
                // The flag is reset only after the queue is found empty, so the next event starts
                // a fresh worker.
                isIdle.set(true)
                thread.quit()
            }
        }
    }
}
