/*
 * Acts as the single entry point for game analytics. Event names, revenue and app pause/resume go
 * to AnalyticsProviderAdapter, and SDK-side logs are built as JSONObjects tagged with a category
 * key and handed to AnalyticsLogTransfer. initialize must run first: it starts the log transfer
 * and sets up providers (skipped under the under-13 age gate). It then compares the app version
 * stored in Property to decide whether this launch counts as install, update or open. The only
 * state this object holds is the funnel dedup set and the three transfer tuning fields at the end.
 */
package com.galvivo.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.galvivo.HiveActivity
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

import java.io.InvalidObjectException
import java.io.Serializable
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

internal object AnalyticsImpl {

    /**
     * The value strings are what go to providers, and sendEvent matches INSTALL and UPDATE by
     * these exact strings.
     */
    internal enum class AnalyticsDefineEvent(val value: String) {
        OPEN("Open"), LOGIN("Login"), INSTALL("Install"), UPDATE("Update"),
        PURCHASE("Purchase"), TUTORIAL_COMPLETE("TutorialComplete")
    }

    /**
     * Each value is sent as the Hive log sectionId; the enum overload turns it into a decimal
     * string, which is parsed back to Int before sending.
     */
    enum class FunnelsTrack(val value: Int) {
        CREATE_ANALYTICS_ID(400),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
        PROMOTION_BANNER(1000)
    }

    data class AnalyticsRevenue(
        var pid: String? = null,
        var title: String? = null,
        var description: String? = null,
        var currency: String? = null,
        var amountMicros: Long = 0,
        var formattedString: String? = null,
        var price: String? = null,
        var itemCount: Int = 1,
        var refId: String? = null
    )   : Serializable {

        /**
         * Java serialization calls this hook when the stream has no data for this class, so the
         * two numeric fields get the same defaults as the constructor instead of JVM zeros.
         */
        @Throws(InvalidObjectException::class)
        private fun readObjectNoData() {
            amountMicros = 0
            itemCount = 1
        }

        /**
         * NumberFormat.getInstance() follows the default locale, so under a comma-decimal locale
         * "1,99" parses as 1.99 and "12.000" as 12000. A text the locale would not write back the
         * same, such as "1.99" there, is read as a plain number.
         */
        private fun readPrice(text: String): Double {
            val format = NumberFormat.getInstance()
            val number = format.parse(text)
            return if (format.format(number) == text) number.toDouble() else text.toDoubleOrNull() ?: number.toDouble()
        }

        /**
         * The source is chosen in order: price text, then amountMicros divided by one million
         * (1_990_000 gives 1.99), then formattedString with everything but digits and dots
         * removed, else 0.
         */
        val priceFloat: Float
            get() {
                return price?.let {
                    try {
                        readPrice(it).toFloat()
                    } catch (e: Exception) {
                        // Fallback when readPrice throws: "$1.99" is stripped to "1.99" before
                        // conversion.
                        it.replace("[^0-9.]".toRegex(), "").toFloat()
                    }
                } ?: if (amountMicros != 0L) amountMicros / 1_000_000f
                else formattedString?.let {
                    it.replace("[^0-9.]".toRegex(), "").toFloat()
                } ?: 0f
            }

        /**
         * Same source order and fallbacks as priceFloat, kept in Double precision.
         */
        val priceDouble: Double
            get() {
                return price?.let {
                    try {
                        readPrice(it)
                    } catch (e: Exception) {
                        it.replace("[^0-9.]".toRegex(), "").toDouble()
                    }
                } ?: if (amountMicros != 0L) amountMicros / 1_000_000.0 else {
                    formattedString?.let { str ->
                        str.replace("[^0-9.]".toRegex(), "").toDouble()
                    } ?: 0.0
                }
            }

        companion object {
            /**
             * Fixed id that deserialization checks against the stream, so recompiling the class
             * does not change it.
             */
            private const val serialVersionUID = 4325983L
        }
    }

    /**
     * SDK 초기화
     */
    fun initialize(did: String?, analyticsId: String?) {
        // The log transfer is started before anything else because sendInstallOrUpdate, called
        // below, may push a hive_first_open log through it.
        with(AnalyticsLogTransfer) { initialize() }
        // Under the under-13 age gate, third-party providers are never initialized, but
        // install/update detection and Hive logs still run.
        if (!Configuration.ageGateU13) {
            AnalyticsProviderAdapter.initializeProviders(did, analyticsId)
        }

        sendInstallOrUpdate()
    }

    private fun sendInstallOrUpdate() {
        val property = Property(AnalyticsImpl::class.java.simpleName)
        var event = AnalyticsDefineEvent.OPEN
        // 저장된 앱 버전으로 설치/업데이트 여부 판단
        var data = property.getValue(HiveKeys.KEY_appVer.value, "")

        // An empty stored version means no earlier launch recorded one, so INSTALL is chosen. A
        // stored "1.2.0" against a current "1.3.0" gives UPDATE, and an equal version gives OPEN.
        event = when {
            data.isEmpty() -> AnalyticsDefineEvent.INSTALL
            data != Android.appVersion -> AnalyticsDefineEvent.UPDATE
            else -> AnalyticsDefineEvent.OPEN
        }

        // Only on install or update is the event sent and the current version, event type and send
        // time recorded. Writing the properties at once means the next launch reads the new
        // version and falls to OPEN.
        if (event != AnalyticsDefineEvent.OPEN) {
            sendEvent(event.value)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            // The send time is formatted in GMT with milliseconds, and Locale.US keeps the digits
            // ASCII whatever the device locale is.
            data = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time)
            property.setValue(
                HiveKeys.KEY_appVer.value,
                Android.appVersion ?: ""
            )
            property.setValue(HiveKeys.KEY_recentlySentType.value, event.value)
            property.setValue(HiveKeys.KEY_sentTime.value, data)
            property.writeProperties() // write now
        }

        // OPEN is sent on every launch after the referrer hand-off, so a first launch emits both
        // INSTALL and OPEN.
        AnalyticsReferrerSender.sendToThirdParty(HiveCoreInitProvider.initContext)

        // OPEN 이벤트
        sendEvent(AnalyticsDefineEvent.OPEN.value)
    }

    fun onReferrerReceive(context: Context, intent: Intent) {
        AnalyticsProviderAdapter.onReferrerReceives(context, intent)
    }

    fun onResume(activity: Activity) {
        AnalyticsProviderAdapter.onResumed()
        // Log transfer restores the logs it saved on pause, pairing with saveAndClearLog in
        // onPause.
        AnalyticsLogTransfer.loadSavedLog()
    }

    fun onPause(activity: Activity) {
        AnalyticsProviderAdapter.onPaused()
        AnalyticsLogTransfer.saveAndClearLog()
    }

    fun activateConCurrentUserLog() {
        // The concurrent-user sender starts only once the account has a vid or a uid; otherwise
        // the call does nothing.
        if (!HiveLifecycle.account.vid.isNullOrEmpty() || !HiveLifecycle.account.uid.isNullOrEmpty()) {
            AnalyticsCCUSender.onStart()
        }
    }

    fun deactivateConcurrentUserLog() {
        AnalyticsCCUSender.onStop()
    }

    fun setAgeGateU13() {
        AnalyticsProviderAdapter.setAgeGateUnder13()
    }

    /**
     * setCustomUserId
     */
    fun setCustomUserId(vid: String?) {
        // 파라미터 null 체크할까?
        AnalyticsProviderAdapter.setCustomUserId(vid)
    }

    /**
     * setEnableProvider
     */
    fun setEnableProvider(name: String, isEnable: Boolean) {
        AnalyticsProviderAdapter.setEnableProvider(name, isEnable)
    }

    /**
     * send Event
     */
    fun sendEvent(eventName: String) {
        // Every event name reaches the providers first. Only INSTALL and UPDATE go on to build a
        // Hive log; any other name returns from inside the when after the provider call.
        AnalyticsProviderAdapter.sendEvents(eventName)
        // HiveLog
        var str = ""
        str = when (eventName) {
            AnalyticsDefineEvent.INSTALL.value -> "install"
            AnalyticsDefineEvent.UPDATE.value -> "update"
            else -> return
        }


        val obj = JSONObject()
        try {
            obj.put(HiveKeys.KEY_category.value, "hive_first_open")
            obj.put(HiveKeys.KEY_referrer.value, AnalyticsReferrerSender.getReferrer())
            obj.put(HiveKeys.KEY_adid.value, Android.advertisingId)
            obj.put(HiveKeys.KEY_installType.value, str)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAnalyticsHiveLog(obj)
    }

    /**
     * send Revenue Event
     */
    fun sendRevenueEvent(analyticsRevenue: AnalyticsRevenue) {
        sendRevenueEvent(AnalyticsDefineEvent.PURCHASE.value, analyticsRevenue)
    }

    /**
     * send Revenue Event with EventName
     */
    fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsRevenue) {
        AnalyticsProviderAdapter.sendRevenueEvents(eventName, analyticsRevenue)
    }

    /**
     * send Session Time Length Log
     */
    fun sendSessionTimespan(startSec: Long, lengthSec: Long) {
        // Both values are passed through in seconds, as the caller gives them, with no conversion.
        JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_session_timespan")
                put(HiveKeys.KEY_session_start.value, startSec)
                put(HiveKeys.KEY_session_length.value, lengthSec)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendAnalyticsHiveLog(this)
        }
    }

    /**
     * send Client Emulator Base Data Log
     */
    fun sendClientEmulatorBaseDataLog(emulator: String, baseData: String) {
        JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_client_emulator_base_data_log")
                put(HiveKeys.KEY_emulator.value, emulator)
                put(HiveKeys.KEY_baseData.value, baseData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendAnalyticsHiveLog(this)
        }
    }

    /**
     * user entry funnel log
     */
    fun sendUserEntryFunnelsLogs(funnelTrack: FunnelsTrack) {
        sendUserEntryFunnelsLogs(funnelTrack.value.toString(), null)
    }

    /**
     * Holds every funnel id sent so far; it is never cleared, so each id is logged at most once
     * while this process lives.
     */
    private val usedFunnelStrings: HashSet<String> = HashSet()
    fun sendUserEntryFunnelsLogs(funnelTrack: String, optionTag:String?) {
        // Blank ids and ids already sent return at once; `or` evaluates both sides, which only
        // reads the set.
        if(funnelTrack.isBlank() or usedFunnelStrings.contains(funnelTrack)) return

        try {
            JSONObject().run {
                put(HiveKeys.KEY_category.value, "hive_user_entry_log")
                // "410" becomes 410. A non-numeric id throws NumberFormatException, which is
                // caught below, so nothing is sent and the id is not recorded; a later call with
                // it will try again.
                put(HiveKeys.KEY_sectionId.value, funnelTrack.toInt())
                if(!optionTag.isNullOrBlank())
                    put(HiveKeys.KEY_tag3.value, optionTag)

                sendAnalyticsHiveLog(this)
                // The id is marked as used once the send is attempted, whatever Boolean the
                // transfer returned.
                usedFunnelStrings.add(funnelTrack)
            }
        } catch (e: JSONException) {
            if (Logger.logEnable)
                e.printStackTrace()
        } catch (e: NumberFormatException) {
            if (Logger.logEnable)
                e.printStackTrace()
        }
    }

    /**
     * 로그인 서버 선택 하이브로그 기록
     */
    fun sendLoginServerSelectLog() {
        val category = HiveKeys.KEY_category.value
        JSONObject().apply {
            try {
                put(category, "hive_login_server_select_log")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendAnalyticsHiveLog(this)
        }
    }

    fun sendReviewClick(buttonType: String) {
        JSONObject().apply {
            try {
                put(HiveKeys.KEY_category.value, "hive_review_click")
                put(HiveKeys.KEY_buttontype.value, buttonType.lowercase(Locale.US))
                // Orientation is read from the most recent activity: "1" for portrait, "2" for
                // anything else, including landscape.
                put("orient", if (HiveActivity.getRecentActivity().resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) "1" else "2")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sendAnalyticsHiveLog(this)
        }
    }

    // ================================
    // 하이브 로그
    // ================================
    /**
     * Hive Log Send
     */
    fun sendAnalyticsHiveLog(logData: JSONObject): Boolean {
        // The Boolean comes straight from AnalyticsLogTransfer; this object adds no check of its
        // own.
        return AnalyticsLogTransfer.sendAnalyticsHiveLog(logData)
    }

    fun remainAnalyticsLogCount(): Int {
        return AnalyticsLogTransfer.remainLogCount()
    }

    /**
     * send hive log Json
     */
    fun sendAnalyticsLog(logData: JSONObject): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    /**
     * send hive log Map
     */
    fun sendAnalyticsLog(logData: Map<String, Any>): Boolean {
        return AnalyticsLogTransfer.sendAnalyticsLog(logData)
    }

    fun setTransferReadyState(readyFlag: Boolean) {
        // Passes the flag through to the transfer, which decides when queued logs may be sent.
        AnalyticsLogTransfer.setSenderReadyState(readyFlag)
    }

    /*
    * 로그 최대 전송 갯수
    * */
    var analyticsSendLimit: Int = 5

    /*
    * 로그 큐 최대치
    * */
    var analyticsQueueLimit: Int = 50

    /*
    * 로그 전송 주기(초)
    * */
    var analyticsSendCycleSeconds: Float = 1f
}
