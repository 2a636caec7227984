/*
 * Wraps the hivecore Logger so that each log call can go to the local logger, to RemoteLoggerV2,
 * or to both. The level helpers at the bottom and the api*Log helpers all funnel into logBase.
 * logBase defaults the tag, appends the caller's location found from the stack, and then routes by
 * output target. hivecore has no Trace level, so Trace is written as Info with a "T/" tag prefix.
 * setLoggerListener undoes that mapping when it forwards hivecore events to the single listener
 * this object keeps registered.
 */
package com.galvivo.analytics.logger

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.galvivo.Logger.HiveLogType

internal object LoggerImpl {
    /**
     * Holds the one adapter this object has registered with Logger; setLoggerListener replaces it
     * and removeLoggerListener clears it.
     */
    private var onLoggerListener : Logger.OnLoggerListener? = null

    /**
     * Chooses the destination in logBase: LocalOnly writes to the hivecore Logger, RemoteOnly
     * writes to RemoteLoggerV2, and Both writes to each of them.
     */
    enum class HiveLogOutputTargetType(val value:String) {
        LocalOnly("LocalOnly"),
        RemoteOnly("RemoteOnly"),
        Both("Both")
    }

    /**
     * Reads and writes Logger.logFilter directly, so no copy of the filter is kept here.
     */
    var logFilter
        get() =  Logger.logFilter
        set(value) { Logger.logFilter = value }

    fun setLoggerListener(
        listener: ((type: HiveLogType, tag: String, message: String) -> Unit)
    )
    {
        // Unregistering the previous adapter first means a second call replaces the listener
        // instead of adding another one.
        this.removeLoggerListener()

        onLoggerListener = object : Logger.OnLoggerListener {
            override fun onLogEvent(type: LogType, tag: String, message: String) {
                when (type) {
                    LogType.Verbose -> listener.invoke(HiveLogType.Verbose, tag, message)
                    LogType.Debug -> listener.invoke(HiveLogType.Debug, tag, message)
                    // todo trace는 info 타입에 T이름으로 주고있어서.. 추후 수정 필요
                    LogType.Info -> { if(tag.startsWith("T/")){listener.invoke(HiveLogType.Trace, tag, message)} else listener.invoke(HiveLogType.Info, tag, message) }
                    LogType.Warning -> listener.invoke(HiveLogType.Warning, tag, message)
                    LogType.Error -> listener.invoke(HiveLogType.Error, tag, message)
                    // Events of type None are not forwarded.
                    LogType.None -> {}
                }
            }
        }

        Logger.addListener(onLoggerListener)
    }

    fun removeLoggerListener(){
        Logger.removeListener(onLoggerListener)
        onLoggerListener = null
    }


    /**
     * API 콜백 결과 로그 기록
     */
    fun apiCallbackLog(tag : String?, apiName:String, result:String){
        // Wraps the result in a header naming the API so the block stands out; it is logged at
        // Trace level to both targets and flagged as an SDK log.
        val msg = String.format("\n[API_CB] === %s ===\n%s\n\n", apiName, result)
        com.galvivo.analytics.logger.LoggerImpl.logBase(HiveLogType.Trace, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    /**
     * 호출한 API 이름과 파라미터를 로그로 기록하고 API 이름을 반환
     */
    fun apiCalledLog(tag : String?, params:String?):String{
        // Depth 2 skips getCallMethodName (frame 0) and this method (frame 1), which leaves the
        // API method that called apiCalledLog. The returned name lets the caller reuse it, for
        // example in apiCallbackLog.
        val calledApiName = com.galvivo.analytics.logger.LoggerImpl.getCallMethodName(2)

        val msg = String.format("\n[API_CALL] === %s ===\n%s\n\n", calledApiName, params)
        com.galvivo.analytics.logger.LoggerImpl.logBase(HiveLogType.Trace, tag, msg, HiveLogOutputTargetType.Both, true)
        return calledApiName
    }

    fun apiReturnLog(tag:String?, result:String?) : String{
        // Uses the same depth-2 lookup as apiCalledLog, so it must be called directly from the API
        // method being reported.
        val calledApiName = com.galvivo.analytics.logger.LoggerImpl.getCallMethodName(2)
        val msg = String.format("\n[API_RET] === %s ===\n%s\n\n", calledApiName, result)
        com.galvivo.analytics.logger.LoggerImpl.logBase(HiveLogType.Trace, tag, msg, HiveLogOutputTargetType.Both, true)
        return calledApiName;
    }

    /**
     * 내부적으로 실제 로거를 호출하여 기록하는 부분
     */
    fun logBase(type: HiveLogType, tag: String?, message: String?, targetType: HiveLogOutputTargetType, isSdkLog: Boolean) {
        // set tag
        var tag = tag
        // A null, empty or whitespace-only tag becomes "Hive".
        if (tag == null || tag.isBlank()) {
            //로그 태그는 기본값 Hive로 설정한다.
            tag = "Hive"
        }

        //Non Null 처리
        var msg = if (message != null) message else "(null)"
        // Every message, local or remote, gets the call-site suffix from callSourceInfo.
        msg += callSourceInfo

        if (targetType == HiveLogOutputTargetType.LocalOnly || targetType == HiveLogOutputTargetType.Both) {
            //TODO : Trace 레벨 구현
            // android.util.log 와는 다르게 com.prilerex.hivecore.Logger 는 자체적으로 Trace 레벨이 없음.
            // 따라서 임시처리 한것
            when (type) {
                // Trace is stored as Info under "T/"+tag; setLoggerListener relies on this prefix
                // to restore the Trace level.
                HiveLogType.Trace -> Logger.i("T/"+tag, msg)
                HiveLogType.Verbose -> Logger.v(tag, msg)
                HiveLogType.Debug -> Logger.d(tag, msg)
                HiveLogType.Info -> Logger.i(tag, msg)
                HiveLogType.Warning -> Logger.w(tag, msg)
                HiveLogType.Error -> Logger.e(tag, msg)
            }
        }

        if (targetType == HiveLogOutputTargetType.RemoteOnly || targetType == HiveLogOutputTargetType.Both) {
            // The level is sent as the enum's string value, and the tag has already been
            // defaulted.
            RemoteLoggerV2.log(type.value, tag, msg, isSdkLog)
        }
    }


    val callSourceInfo: String
        get() {
            // Frames run from innermost outward, so the first match is the nearest caller.
            val stackTraceElements = Throwable().fillInStackTrace().stackTrace

            //호출된 곳 찾기
            var el = stackTraceElements.firstOrNull {
                // Skips every frame inside this object and com.galvivo.Logger so the reported
                // location is the first frame outside the logging layer.
                it.className != com.galvivo.Logger::class.java.name && it.className != com.galvivo.analytics.logger.LoggerImpl::class.java.name
            }

            // Formats the frame as class, method, file and line; " [unknown]" appears only when
            // every frame belongs to the logging layer.
            if (el != null) {
                return "\r at $el\n"
            }
            else {
                return " [unknown]"
            }
        }

    @JvmStatic
    fun getCallMethodName(deep: Int): String {
        val stackTrace = Throwable().fillInStackTrace().stackTrace
        // The index deep must exist, so deep 2 needs at least 3 frames.
        if (stackTrace.size < deep + 1) {
            return "unknown.unknown()"
        }
        val className = stackTrace[deep].className
        // Keeps the text after the last dot, so "com.a.b.Auth" becomes "Auth"; a name with no dot
        // is kept whole, since lastIndexOf returns -1.
        val activeClassName =
            className.substring(className.lastIndexOf('.') + 1) //full package명을 제외해서 class명만 얻기
        val methodName = stackTrace[deep].methodName
        return "$activeClassName.$methodName()"
    }

    /**
     * The letter sets the level; no suffix means Both, L means LocalOnly and R means RemoteOnly.
     * The one-argument forms pass a null tag, so they log under "Hive".
     */
    fun v(msg: String?) { v(null, msg) }
    fun v(tag:String?, msg: String?){ logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.Both, true) }

    fun vL(msg: String?) { vL(null, msg) }
    fun vL(tag: String?, msg: String?) { logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.LocalOnly, true) }

    fun vR(msg: String?) { vR(null, msg) }
    fun vR(tag: String?, msg: String?) { logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.RemoteOnly, true) }

    fun d(msg: String?) { d(null, msg) }
    fun d(tag: String?, msg: String?) { logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.Both, true) }

    fun dL(msg: String?) { dL(null, msg) }
    fun dL(tag: String?, msg: String?) { logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.LocalOnly, true) }

    fun dR(msg: String?) { dR(null, msg) }
    fun dR(tag: String?, msg: String?) { logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.RemoteOnly, true) }

    fun i(msg: String?) { i(null, msg) }
    fun i(tag: String?, msg: String?) { logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.Both, true) }

    fun iL(msg: String?) { iL(null, msg) }
    fun iL(tag: String?, msg: String?) { logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.LocalOnly, true) }

    fun iR(msg: String?) { iR(null, msg) }
    fun iR(tag: String?, msg: String?) { logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.RemoteOnly, true) }

    fun w(msg: String?) { w(null, msg) }
    fun w(tag: String?, msg: String?) {
        logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun wL(msg: String?) { wL(null, msg) }
    fun wL(tag: String?, msg: String?) { logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.LocalOnly, true) }

    fun wR(msg: String?) { wR(null, msg) }
    fun wR(tag: String?, msg: String?) {
        logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    /**
     * Error helpers follow the same pattern as the other levels, and every helper marks its output
     * as an SDK log.
     */
    fun e(msg: String?) { e(null, msg) }
    fun e(tag: String?, msg: String?) {
        logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun eL(msg: String?) { eL(null, msg) }
    fun eL(tag: String?, msg: String?) {
        logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun eR(msg: String?) { eR(null, msg) }
    fun eR(tag: String?, msg: String?) { logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.RemoteOnly, true) }
}
