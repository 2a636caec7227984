/*
 * Gives callers one entry point for analytics: each method forwards its arguments to AnalyticsImpl
 * and returns its result. The event, funnel and tracker-toggle methods first log the call through
 * LoggerImpl.apiCalledLog under TAG. Tracker and TrackingType describe attribution trackers, and a
 * TrackingType's value string is what the enable switch receives.
 */
package com.galvivo

import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import org.json.JSONObject

object Analytics {

    /**
     * Resolves to the simple class name, so log lines are tagged "Analytics".
     */
    val TAG: String = Analytics::class.java.simpleName

    /**
     * Data model for one tracker; trackerEvents starts as an empty HashMap and the five secret
     * fields start as null.
     */
    class Tracker (
            var trackingType: TrackingType,
            var name: String,
            var id: String,
            var key: String
    ) : DataModel() {
        var trackerEvents: Map<String, String> = HashMap()
        var secretId: String? = null
        var secretInfo1: String? = null
        var secretInfo2: String? = null
        var secretInfo3: String? = null
        var secretInfo4: String? = null
    }

    /**
     * value is the name passed to setEnableProvider, so ADJUST switches the provider named
     * "Adjust".
     */
    enum class TrackingType(val value: String) {
        SINGULAR("Singular"),
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer");
    }

    fun getRemainAnalyticsLogCount(): Int {
        return AnalyticsImpl.remainAnalyticsLogCount()
    }

    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        val log = "logData = %s".format(logData)
        return AnalyticsImpl.sendAnalyticsLog(logData)
    }

    fun sendEvent(event: String) {
        val log = "event = %s".format(event)
        LoggerImpl.apiCalledLog(TAG, log)

        return AnalyticsImpl.sendEvent(event)
    }

    /**
     * Routes through sendEvent, so this call is logged too.
     */
    fun sendTutorialComplete() {
        sendEvent(AnalyticsImpl.AnalyticsDefineEvent.TUTORIAL_COMPLETE.value)
    }

    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag: String) {
        val log = "funnelTrack = %s".format(funnelTrack)
        LoggerImpl.apiCalledLog(TAG, log)

        AnalyticsImpl.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
    }

    fun setEnableTracker(trackingType: TrackingType, isEnable: Boolean) {
        val log = "trackingType = %s, isEnable = %b".format(trackingType.value, isEnable)
        LoggerImpl.apiCalledLog(TAG, log)

        AnalyticsImpl.setEnableProvider(trackingType.value, isEnable)
    }

    /**
     * Passes name as given, so providers outside the three TrackingType values can be switched.
     */
    fun setEnableTrackerWithName(name: String, isEnable: Boolean) {
        val log = "name = %s, isEnable = %b".format(name, isEnable)
        LoggerImpl.apiCalledLog(TAG, log)

        AnalyticsImpl.setEnableProvider(name, isEnable)
    }

    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        val log = "logData = %s".format(logData)
        return AnalyticsImpl.sendAnalyticsLog(logData)
    }
}
