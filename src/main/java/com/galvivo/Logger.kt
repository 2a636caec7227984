package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl

object Logger {

    /**
     * Reads and writes go straight to LoggerImpl, so this filter is shared with all internal SDK
     * logging.
     */
    var logFilter: com.prilerex.hivecore.Logger.LogFilter
        get() = LoggerImpl.getLogFilter()
        set(logFilter) = LoggerImpl.setLogFilter(logFilter)

    val isActivateLogging: Boolean
        get() =  com.prilerex.hivecore.Logger.getLogEnable()

    /**
     * JvmOverloads creates a Java overload without tag; since tag comes first, Java callers may
     * pass the message alone.
     */
    @JvmOverloads
    fun v(tag: String? = null, message: String) {
        log(HiveLogType.Verbose, tag, message)
    }
    
    @JvmOverloads
    fun d(tag: String? = null, message: String) {
        log(HiveLogType.Debug, tag, message)
    }

    @JvmOverloads
    fun i(tag: String? = null, message: String) {
        log(HiveLogType.Info, tag, message)
    }

    @JvmOverloads
    fun w(tag: String? = null, message: String) {
        log(HiveLogType.Warning, tag, message)
    }

    @JvmOverloads
    fun e(tag: String? = null, message: String) {
        log(HiveLogType.Error, tag, message)
    }

    /**
     * Public API-call messages are logged at Trace level, below Verbose.
     */
    @JvmOverloads
    fun apiCalledLog(tag: String? = null, message: String) {
        log(HiveLogType.Trace, tag, message)
    }

    private fun log(type: HiveLogType = HiveLogType.Verbose, tag: String?, message: String) {

        // Sends output to both targets, and turns off stack lookup of the caller because the tag
        // is passed explicitly.
        LoggerImpl.logBase(
            level = type,
            tag = tag,
            message = message,
            returnCallerStackIndex = false,
            outputTargetType = LoggerImpl.HiveLogOutputTargetType.Both
        )
    }

    enum class HiveLogType(val value: String) {
        Trace("T"),
        Verbose("V"),
        Debug("D"),
        Info("I"),
        Warning("W"),
        Error("E");

        companion object {
            /**
             * Unknown codes fall back to Verbose rather than throwing, so any string maps to a
             * level.
             */
            fun toEnum(value: String): HiveLogType {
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
