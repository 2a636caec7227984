/*
 * Offers two time sources behind one interface: wall-clock milliseconds from
 * System.currentTimeMillis, and milliseconds since boot from SystemClock.elapsedRealtime, which
 * wall-clock changes do not affect; the companion returns the shared singletons.
 */
package com.kakao.adfit.web

import android.os.SystemClock

interface Clock {

    val now: Long

    object WallClock : Clock {
        override val now: Long
            get() = System.currentTimeMillis()
    }

    object RealtimeClock : Clock {
        override val now: Long
            get() = SystemClock.elapsedRealtime()
    }

    class FixedClock : Clock {
        private var fixedTime: Long = 0L
        override val now: Long
            get() = fixedTime
    }

    companion object ClockFactory {
        private val fixed by lazy { FixedClock() }

        fun wallClock(): Clock = WallClock

        fun elapsedClock(): Clock = RealtimeClock
    }
}
