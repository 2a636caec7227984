/*
 * Reports concurrent-user play time every two minutes while started. onStart, under a fair lock,
 * resets counters when the account id differs from the last successfully reported one, derives the
 * first delay from the last run and schedules a repeating task. onStop cancels that task and
 * records the stop time. Each run adds elapsed seconds to totalPlayTime and sends it through
 * AnalyticsNetwork.concurrent. A success stores the current vid or uid and the returned latency.
 */
package com.galvivo.analytics

import com.prilerex.hivecore.HiveTime
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

object AnalyticsCCUSender {

    private val TAG: String = AnalyticsCCUSender::class.java.name

    /**
     * A single daemon thread runs the periodic task one run at a time and does not keep the JVM
     * alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable -> Thread(runnable).apply { isDaemon = true } }
    /**
     * The fair lock serializes onStart and onStop only; the scheduled runnable updates the
     * counters without taking it.
     */
    private val lock = ReentrantLock(true)
    private var future: ScheduledFuture<*>? = null

    /**
     * 120,000 ms, two minutes between reports.
     */
    private val periodTime : Long = 1000 * 120
    private var lastTaskTime = 0L
    private var stopTime = 0L
    private var totalPlayTime = 0L
    private var playOutTime = 0L

    internal var prevLatency = 0L
    internal var beforeVid : String? = ""
    internal var beforeUid : String? = ""

    private var isStarted = false
    private var startTime = 0L

    private fun checkChangedVid() {
        if (HiveLifecycle.account.vid != null) {
            // On a vid switch, playOutTime is cleared and totalPlayTime becomes the seconds since
            // startTime, or 0 if 120 or more; started 45 s ago gives 45.
            if ((beforeVid?.isNotEmpty() == true) && (HiveLifecycle.account.vid != beforeVid)) {
                playOutTime = 0
                val playTime = (getCurrentTime() - startTime) / 1000
                totalPlayTime = if (playTime < 120) playTime else 0
            }
        }
    }

    private fun getCurrentTime(): Long {
        return HiveTime.hiveTimeTimestamp.time
    }

    /**
     * playOutTime and prevLatency are left untouched here.
     */
    internal fun reset() {
        lastTaskTime = 0L
        stopTime = 0L
        totalPlayTime = 0L
        beforeVid = ""
        beforeUid = ""
    }

    fun onStart() {
        lock.lock()
        try {
            LoggerImpl.d(TAG, "onStart()")

            startTime = getCurrentTime()
            if (!isStarted) {
                isStarted = true

                // vid takes priority; uid is compared only when vid is null.
                HiveLifecycle.account.vid?.let { _ ->
                    if (beforeVid != HiveLifecycle.account.vid) {
                        reset()
                    }
                } ?: HiveLifecycle.account.uid?.let { _ ->
                    if (beforeUid != HiveLifecycle.account.uid) {
                        reset()
                    }
                }

                // Resumes the previous schedule, e.g. a run 30 s ago gives 90,000 ms; with
                // lastTaskTime 0 the delay clamps to 0 and the task runs at once.
                var delay = lastTaskTime + periodTime - getCurrentTime()
                if (delay < 0) delay = 0

                // time elapsed since the last stop, capped to the remainder of the current period
                var tempTime = getCurrentTime() - stopTime
                if (stopTime != 0L) {
                    playOutTime += tempTime / 1_000
                }
                // After a long stop, only the part of the period left at stop counts: lastTaskTime
                // 100,000, stopTime 160,000 and restart 400,000 give 240,000, then 60,000, so the
                // first run adds 60 s.
                if (tempTime > 120_000) tempTime = 120_000 - (stopTime - lastTaskTime)

                val runnable = Runnable {
                    val calculatedTime = (120_000 - tempTime) / 1_000
                    totalPlayTime += if (calculatedTime in 0..120) calculatedTime else 0
                    // Later runs see tempTime 0 and add the full 120 s.
                    tempTime = 0

                    checkChangedVid()

                    AnalyticsNetwork.concurrent(totalPlayTime, playOutTime, prevLatency) { response ->
                        if (response.isSuccess) {
                            HiveLifecycle.account.vid?.let { beforeVid = HiveLifecycle.account.vid }
                                ?: HiveLifecycle.account.uid?.let { beforeUid = HiveLifecycle.account.uid }

                            prevLatency = response.prevLatency
                        } else {
                            LoggerImpl.d(TAG, "AnalyticsNetwork.concurrent is failed. ${response.logContent}")
                        }
                    }

                    lastTaskTime = getCurrentTime()
                }

                future?.cancel(true)
                future = executor.scheduleAtFixedRate(runnable, delay, periodTime, TimeUnit.MILLISECONDS)
            } else {
                LoggerImpl.d(TAG, "already onStart()")
            }
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "AnalyticsCCUSender.onStart() exception: ${e.message}")
        } finally {
            lock.unlock()
        }
    }

    fun onStop() {
        lock.lock()
        try {
            LoggerImpl.d(TAG, "onStop()")

            if (isStarted) {
                isStarted = false

                // Passing true also interrupts a run that is in progress.
                future?.cancel(true)
                stopTime = getCurrentTime()
            } else {
                LoggerImpl.d(TAG, "already onStop()")
            }
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "AnalyticsCCUSender.onStop() exception: ${e.message}")
        } finally {
            lock.unlock()
        }
    }
}
