/*
 * Keeps one clock offset for the whole process, so every hiveTime read follows the last baseTime
 * that was set.
 */
package com.prilerex.hivecore

import java.sql.Timestamp
import java.util.Date

/**
 * Hive server time. baseTime is set from the Date header of a server response; from then on
 * hiveTime is the device's current time moved by the difference seen when baseTime was set.
 */
object HiveTime {
    private var offsetMillis: Long = 0L

    var baseTime: Timestamp? = null
        set(value) {
            field = value
            // The offset is taken when the value is assigned. For example, a baseTime 5000 ms
            // ahead of the device clock at that moment gives +5000, and null resets it to 0.
            offsetMillis = if (value != null) value.time - System.currentTimeMillis() else 0L
        }

    fun isSetBaseTime(): Boolean = baseTime != null

    val hiveTime: Date
        get() = Date(System.currentTimeMillis() + offsetMillis)

    val hiveTimeTimestamp: Timestamp
        get() = Timestamp(System.currentTimeMillis() + offsetMillis)
}
