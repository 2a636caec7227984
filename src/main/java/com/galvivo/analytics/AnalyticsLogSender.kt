/*
 * Sends queued analytics logs to the server in batches on a timer. The constructor builds an
 * AnalyticsLogPersisterV2 for the given path and schedules a fixed-rate task on a single daemon
 * thread. Each tick does nothing until setIsReadyToSending(true) is called; after that, sendingLog
 * takes up to maxSendLogCount entries as a transaction, adds device and app headers, and sends
 * them. A successful response commits the transaction and a failed one rolls the entries back into
 * the queue. A flag shared by all instances keeps at most one batch in flight, and with isBlockLog
 * set each send is bracketed by RemoteLoggerV2 begin and end calls.
 */
package com.galvivo.analytics

import android.os.Build
import android.util.Log
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.analytics.AnalyticsLog
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.base.Android
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

class AnalyticsLogSender(path: String, private val maxSendLogCount: Int, private val maxSaveLogCount: Int, private var sendingCycleSecond: Float,private val isBlockLog : Boolean) {


    internal val logPersister: AnalyticsLogPersisterV2

    /**
     * Minimum free heap, in MB, below which a tick skips sending.
     */
    private val LIMIT_FREEMEM_SIZE: Long = 2

    /**
     * Size of the batch being uploaded; it is reset to 0 once the response has been handled.
     */
    internal var currentSendingCount = 0
        private set
    private var isReadyToSending = false
    /**
     * A daemon thread, so the pending timer does not keep the JVM alive.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        val thread = Thread(r)
        thread.isDaemon = true
        thread
    }
    private var future: ScheduledFuture<*>? = null

     init {
        this.logPersister = AnalyticsLogPersisterV2(path)
        execute()
    }

    /*Protocol 부분*/
    private fun addLogHeader(analyticsLog: Protocol<AnalyticsLog>) {
        try {
            analyticsLog.setParam(HiveKeys.KEY_appId, Configuration.appId)
            analyticsLog.setParam(HiveKeys.KEY_app_version, Android.appVersion)
            analyticsLog.setParam(HiveKeys.KEY_company, Configuration.company)
            analyticsLog.setParam(HiveKeys.KEY_companyIndex, Configuration.companyIndex)
            analyticsLog.setParam(HiveKeys.KEY_os, Platform.platform)
            analyticsLog.setParam(HiveKeys.KEY_os_version, Build.VERSION.RELEASE)
            analyticsLog.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            analyticsLog.setParam(HiveKeys.KEY_interface_version, Configuration.getInterfaceVersion())
            analyticsLog.setParam(HiveKeys.KEY_device_language, Android.getLanguageCode())
            analyticsLog.setParam(HiveKeys.KEY_model, Android.deviceModel)
            analyticsLog.setParam(HiveKeys.KEY_cpu, Android.CPUType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun execute() {
        // Cancels the previous schedule without interrupting a run in progress, so a reschedule
        // made from inside the task lets the current tick finish.
        future?.cancel(false)

        val run = Runnable {
            if(!isReadyToSending)
                return@Runnable

            this@AnalyticsLogSender.sendingLog()

            // Inside this lambda, this refers to the sender. Only the instance held by
            // AnalyticsLogTransfer follows the cycle from AnalyticsImpl, and it reschedules itself
            // whenever that value has changed.
            if (this == AnalyticsLogTransfer.analyticsSender && this.sendingCycleSecond != AnalyticsImpl.analyticsSendCycleSeconds) {
                this.sendingCycleSecond = AnalyticsImpl.analyticsSendCycleSeconds
                this.execute()
            }
        }

        // The initial delay and the period are both the cycle in ms: 2.5 s gives 2500. A cycle
        // under 1 ms truncates to 0, which scheduleAtFixedRate rejects.
        future = executor.scheduleAtFixedRate(run, (sendingCycleSecond * 1000).toLong(), (sendingCycleSecond * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    private fun sendingLog() {
        // The flag is shared across instances, so a tick that finds another send in progress just
        // returns; every exit path below resets it.
        if (!isSending.compareAndSet(false, true)) {
            return
        }

        if (isBlockLog)
        {
            // Every return after this point pairs this call with endRemoteLoggerProcess.
            RemoteLoggerV2.beginRemoteLoggerProcess()
        }

        val runtime = Runtime.getRuntime()
        // Unallocated headroom plus free space inside the current heap: max 256, total 200 and
        // free 10 give 66 MB.
        val freeMemMBSize = ((runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024 / 1024)
        if (LIMIT_FREEMEM_SIZE > freeMemMBSize) {
            Log.w("HIVE", String.format("Analytics Log Send Error : Limit Memory = %d MB, Free Memory = %d MB", LIMIT_FREEMEM_SIZE, freeMemMBSize))
            isSending.set(false)
            if (isBlockLog == true) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }

        val log = Protocol<AnalyticsLog>()
        addLogHeader(log)

        var count = maxSendLogCount
        // Takes the smaller of the limit and the queue size.
        if (maxSendLogCount < logPersister.getLogCount()) count = maxSendLogCount
        else count = logPersister.getLogCount()

        val tran = logPersister.getLogTransaction(count)
        // An empty queue yields an empty transaction, and the tick ends without a request.
        if (tran.logs.size == 0) {
            isSending.set(false)
            if(isBlockLog == true) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }
        val logBody = JSONArray()
        for (log2 in tran.logs) {
            logBody.put(log2)
        }
        if (logBody.length() == 0) {
            isSending.set(false)
            if(isBlockLog == true) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }
        try {
            log.setParam(HiveKeys.KEY_logBody, logBody)
        } catch (e: Exception) {
            e.printStackTrace()
            isSending.set(false)
            if(isBlockLog == true) {
                RemoteLoggerV2.endRemoteLoggerProcess()
            }
            return
        }

        currentSendingCount = logBody.length()
        log.setHeader("Accept", Request.ContentType.JSON.value)
        // The result is used as soon as the call returns, so this same tick settles the
        // transaction.
        val response = log.request() as AnalyticsLog

        try {
            if (response.response.isSuccess) {
                // Commit only drops the transaction record, because the entries already left the
                // queue when they were popped.
                tran.commit()
            } else {
                // Puts the batch back at the front of the queue for the next tick.
                tran.rollback()
                Log.e("HIVE", String.format("Analytics Log Send Error : " + response.response))
            }
            currentSendingCount = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        isSending.set(false)
        if(isBlockLog == true) {
            RemoteLoggerV2.endRemoteLoggerProcess()
        }
    }

    /**
     * Until this is set to true, scheduled ticks return at once while the timer keeps running.
     */
    fun setIsReadyToSending(readyFlag: Boolean) {
        isReadyToSending = readyFlag
    }

    companion object {
        /**
         * The flag lives in the companion, so one flag guards sends for every sender instance.
         */
        @Volatile
        private var isSending = AtomicBoolean(false)
    }
}
