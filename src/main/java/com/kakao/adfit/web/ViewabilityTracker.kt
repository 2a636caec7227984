/*
 * Calls a listener once a view has stayed visible and focused for a minimum time. start posts
 * message 0 to a main-looper handler. Each check reads isViewableLongEnough and, when it is false,
 * posts itself again after checkIntervalMs, so polling goes on until the view qualifies or stop
 * removes the pending message. viewableSince holds the start of the current visible stretch and is
 * reset whenever the window loses focus, the view fails isVisible, or stop is called. Instances
 * come only from Builder, whose onViewable must be set before build.
 */
package com.kakao.adfit.web

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import java.util.concurrent.atomic.AtomicInteger

internal class ViewabilityTracker private constructor(
    builder: Builder
) {

    private val view = builder.view
    /**
     * Negative durations become 0.
     */
    private val minViewableMs = maxOf(builder.viewableDuration, 0L)
    private val minAreaRatio = clamp(builder.areaRatio)
    private val minWidth = builder.minWidth
    private val minHeight = builder.minHeight
    private val minVisibleRatio = clamp(builder.visibleRatio)
    private val onViewable = builder.onViewable
    /**
     * Polls at a fifth of the required duration but no more often than every 500 ms: the default
     * 1000 ms gives 200, raised to 500, while 5000 ms gives 1000.
     */
    private val checkIntervalMs = maxOf(minViewableMs / 5, 500L)

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                check()
            }
        }
    }

    private var viewableSince = -1L
    /**
     * Numbered per instance from a shared counter, so log lines can tell trackers apart.
     */
    private val tag = "VC-${idCounter.incrementAndGet()}"

    private val isVisible: Boolean
        get() = view.isVisible(minWidth, minHeight, minAreaRatio, minVisibleRatio)

    private val isViewableLongEnough: Boolean
        get() {
            val hasWindowFocus = view.hasWindowFocus()
            if (!hasWindowFocus) {
                viewableSince = -1L
                return false
            }

            val isVisible = isVisible
            if (!isVisible) {
                viewableSince = -1L
                return false
            }

            val now = SystemClock.elapsedRealtime()
            // The first passing check only records the start time and returns false, so at least
            // two checks are needed. With defaults and the view visible from t=0, the check at
            // t=500 sees 500 ms and the one at t=1000 returns true. Values at or below 0 mean no
            // stretch is running.
            if (viewableSince <= 0L) {
                viewableSince = now
                return false
            }

            val viewableDuration = (now - viewableSince)
            return (viewableDuration >= minViewableMs)
        }

    fun start() {
        Logger.debug("Start $tag")
        // Skips posting when a check is already queued, so repeated start calls do not run
        // parallel polling loops.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessage(0)
        }
    }

    fun stop() {
        Logger.debug("Stop $tag")
        handler.removeMessages(0)
        viewableSince = -1L
    }

    private fun check() {
        val isViewableLongEnough = isViewableLongEnough
        if (isViewableLongEnough) {
            Logger.debug("$tag is viewable")
            // No further check is posted after this, so the listener fires once per start.
            onViewable()
        } else {
            handler.sendEmptyMessageDelayed(0, checkIntervalMs)
        }
    }

    class Builder(val view: View) {
        var viewableDuration: Long = 1000L
        var areaRatio: Float = 0.5f
        var minWidth: Int = DisplayUtils.dpToPx(view.context, 200)
        var minHeight: Int = DisplayUtils.dpToPx(view.context, 50)
        var visibleRatio: Float = defaultVisibleRatio(view.context)

        /**
         * Read by the tracker's constructor, so calling build before setting it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onViewable: () -> Unit

        fun onViewable(listener: () -> Unit): Builder {
            this.onViewable = listener
            return this
        }

        fun build(): ViewabilityTracker = ViewabilityTracker(this)
    }

    companion object ViewabilityUtils {
        private val idCounter = AtomicInteger()

        private fun clamp(ratio: Float): Float {
            // Values outside 0..1 are pinned to the nearer end: 1.3 gives 1 and -0.2 gives 0,
            // while NaN fails both tests and gives 1.
            return if (ratio in 0f..1f) ratio else if (ratio <= 0f) 0f else 1f
        }

        fun defaultVisibleRatio(context: Context): Float {
            return if (isLowEndDevice(context)) LOW_END_MIN_VISIBLE_RATIO else 0f
        }

        // Low-end device detection is currently disabled.
        private fun isLowEndDevice(context: Context): Boolean {
            return false
        }

        private const val LOW_END_MIN_VISIBLE_RATIO = 0.72f
    }
}
