/*
 * Gives game code its own logging entry points. Each level method maps to a HiveLogType and
 * funnels into the private log function, which calls LoggerImpl.logBase with the Both target and
 * isSdkLog set to false. The message-only overloads pass a null tag. logFilter reads and writes
 * LoggerImpl's filter directly and stores nothing of its own, while isActivateLogging reads the
 * enable flag of the hivecore Logger.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl

object Logger {

    /**
     * Has no backing field: both the getter and the setter go to LoggerImpl.
     */
    var logFilter: com.prilerex.hivecore.Logger.LogFilter
        get() = LoggerImpl.logFilter
        set(logFilter) { LoggerImpl.logFilter = logFilter }

    val isActivateLogging: Boolean
        get() =  com.prilerex.hivecore.Logger.logEnable

    /**
     * Each level also takes the message alone, from Kotlin and Java alike.
     */
    fun v(message: String) = v(null, message)

    fun v(tag: String?, message: String) {
        log(HiveLogType.Verbose, tag, message)
    }
    
    fun d(message: String) = d(null, message)

    fun d(tag: String?, message: String) {
        log(HiveLogType.Debug, tag, message)
    }

    fun i(message: String) = i(null, message)

    fun i(tag: String?, message: String) {
        log(HiveLogType.Info, tag, message)
    }

    fun w(message: String) = w(null, message)

    fun w(tag: String?, message: String) {
        log(HiveLogType.Warning, tag, message)
    }

    fun e(message: String) = e(null, message)

    fun e(tag: String?, message: String) {
        log(HiveLogType.Error, tag, message)
    }

    fun apiCalledLog(message: String) = apiCalledLog(null, message)

    /**
     * API-call messages are logged at the Trace level, which sits below Verbose in this enum.
     */
    fun apiCalledLog(tag: String?, message: String) {
        log(HiveLogType.Trace, tag, message)
    }

    /**
     * Every caller in this object passes type explicitly, so the Verbose default only applies to a
     * new call site that omits it.
     */
    private fun log(type: HiveLogType = HiveLogType.Verbose, tag: String?, message: String) {

        // Sends output to both targets, as a game log rather than an SDK log.
        LoggerImpl.logBase(
            type = type,
            tag = tag,
            message = message,
            targetType = LoggerImpl.HiveLogOutputTargetType.Both,
            isSdkLog = false
        )
    }

    /**
     * Each level has a one-letter code, and toEnum maps a code back to its level.
     */
    enum class HiveLogType(val value: String) {
        Trace("T"),
        Verbose("V"),
        Debug("D"),
        Info("I"),
        Warning("W"),
        Error("E");

        companion object {
            fun toEnum(value: String): HiveLogType {
                // The match is exact and case-sensitive, and anything else falls back to Verbose,
                // e.g. "W" gives Warning while "w" or "X" gives Verbose.
                return when(value) {
                    "T" -> Trace
                    "V" -> Verbose
                    "D" -> Debug
                    "I" -> Info
                    "W" -> Warning
                    "E" -> Error
                    else -> Verbose
                }
            }
        }
    }
}
