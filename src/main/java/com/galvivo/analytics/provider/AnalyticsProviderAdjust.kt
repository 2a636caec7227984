/*
 * Connects the Adjust SDK to the provider registry. It resolves the app token, the optional app
 * secret parts and an event name map from Configuration or the hive providers config. init starts
 * the SDK with these values, and the overrides then turn registry calls into Adjust calls. Each
 * credential uses the Configuration value and falls back to the config attribute when that value
 * is blank. isEnable gates event tracking, user id updates and pause/resume, but not referrer
 * forwarding.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.AdjustReferrerReceiver
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.Logger
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property
import org.json.JSONArray

internal object AnalyticsProviderAdjust :
    AnalyticsProviderAdapter(AnalyticsProviderType.ADJUST) {

    /**
     * Callback parameter names attached to revenue events in sendRevenueEvent.
     */
    object EventKeys {
        const val price = "price"
        const val currency = "currency"
        const val orderId = "order_id"
        const val title = "title"
        const val pid = "pid"
        const val serverId = "server_id"
    }

    /**
     * Attribute keys read from the provider's config object; the @ prefix is part of each key.
     */
    private const val KEY_key = "@key"
    private const val KEY_secretId = "@secretId"

    private const val KEY_info1 = "@info1"
    private const val KEY_info2 = "@info2"
    private const val KEY_info3 = "@info3"
    private const val KEY_info4 = "@info4"

    private const val KEY_events = "events"
    private const val KEY_event = "event"
    private const val KEY_name = "@name"
    private const val KEY_value = "@value"

    private val KEY: String by lazy {
        Configuration.adjustKey.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_key, "")
    }

    private val SECRET_ID: String by lazy {
        Configuration.adjustSecretId.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_secretId, "")
    }

    private val INFO1: String by lazy {
        Configuration.adjustInfo1.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_info1, "")
    }

    private val INFO2: String by lazy {
        Configuration.adjustInfo2.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_info2, "")
    }

    private val INFO3: String by lazy {
        Configuration.adjustInfo3.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_info3, "")
    }

    private val INFO4: String by lazy {
        Configuration.adjustInfo4.ifBlank {
            null
        } ?: return@lazy providerJsonObject.optString(KEY_info4, "")
    }

    /**
     * A missing events object or event entry yields an empty array, so setProviderEventData then
     * adds nothing.
     */
    private val events: JSONArray by lazy {
        val eventObject = providerJsonObject.optJSONObject(KEY_events)
        var eventArray = eventObject?.optJSONArray(KEY_event)
        // a single event may be configured as an object instead of an array
        if (eventArray == null) {
            eventArray = JSONArray()
            val event = eventObject?.optJSONObject(KEY_event)
            if (event != null)
                eventArray.put(event)
        }
        return@lazy eventArray
    }

    private fun setProviderEventData() {
        if (events.length() > 0) {
            for (i: Int in 0 until events.length()) {
                val event = events.optJSONObject(i)
                if (event != null) {
                    try {
                        val name = event.getString(KEY_name)
                        val value = event.getString(KEY_value)
                        if (!(name.isBlank() || value.isBlank()))
                            providerEvent.put(name, value)
                    } catch (ignore: Exception) {
                    }
                }
            }
        }
    }

    override fun init(did: String?, analyticsId: String?): Boolean {
        // Filled before the key check, so the mapping exists even when init returns false. Sends
        // are still blocked then, because isEnable stays false.
        setProviderEventData()
        if (KEY.isBlank()) {
            Log.e("HIVE", "Adjust key empty ")
            return false
        } else {
            val context = HiveCoreInitProvider.initContext
            // Only the REAL zone reports to production; every other zone uses sandbox.
            val environment = when (Configuration.zone) {
                Configuration.ZoneType.REAL -> "production"
                else -> "sandbox"
            }
            val adjustConfig = AdjustConfig(
                context,
                KEY,
                environment
            )
            // Added before Adjust.onCreate, so the did session parameter is in place when the SDK
            // starts.
            if (did.isNullOrBlank() == false) {
                Adjust.addSessionCallbackParameter("did", did)
            }

            // The secret is set only when all five parts are non-blank. A part that does not parse
            // as a Long throws NumberFormatException, which runCatching logs, and the SDK then
            // starts without a secret.
            if (SECRET_ID.isNotBlank() && INFO1.isNotBlank() && INFO2.isNotBlank() && INFO3.isNotBlank() && INFO4.isNotBlank()) {
                runCatching {
                    adjustConfig.setAppSecret(
                        SECRET_ID.toLong(),
                        INFO1.toLong(),
                        INFO2.toLong(),
                        INFO3.toLong(),
                        INFO4.toLong()
                    )
                    Logger.d("<Adjust> setAppSecret value set")
                }.onFailure { throwable ->
                    Logger.w("<Adjust> setAppSecret failed.\nThrowable : ${throwable.message}")
                }
            } else {
                Logger.d("<Adjust> more than one of setAppSecret value is empty.")
            }
            Adjust.onCreate(adjustConfig)
            // Passes the stored FCM registration id, or "" when none is stored.
            Adjust.setPushToken(Property.INSTANCE.getValue("push.regid_fcm", ""), context)
            return true
        }
    }

    override fun sendEvent(eventName: String) {
        // An event name with no mapping is dropped without logging.
        if (isEnable && providerEvent.isNotEmpty()) {
            val providerEventName = providerEvent[eventName]
            if (providerEventName != null) {
                Adjust.trackEvent(
                    AdjustEvent(providerEventName)
                )
            }
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if (isEnable) {
            val providerEventName = providerEvent[eventName]
            if (providerEventName != null) {
                // Sets the revenue amount, currency and order id on the event. It repeats them as
                // callback parameters, along with pid, title and the configured server id.
                val adjustEvent = AdjustEvent(providerEventName)
                adjustEvent.setRevenue(analyticsRevenue.priceDouble, analyticsRevenue.currency)
                adjustEvent.setOrderId(analyticsRevenue.refId)
                adjustEvent.addCallbackParameter(EventKeys.price, analyticsRevenue.priceDouble.toString())
                adjustEvent.addCallbackParameter(EventKeys.currency, analyticsRevenue.currency)
                adjustEvent.addCallbackParameter(EventKeys.orderId, analyticsRevenue.refId)
                adjustEvent.addCallbackParameter(EventKeys.pid, analyticsRevenue.pid)
                adjustEvent.addCallbackParameter(EventKeys.title, analyticsRevenue.title)
                adjustEvent.addCallbackParameter(EventKeys.serverId, Configuration.serverId)
                Adjust.trackEvent(adjustEvent)
            }
        }
    }

    override fun setCustomUserId(userId: String?) {
        if (isEnable) {
            // TextUtils.isEmpty treats null as empty, so null or "" removes the vid parameter. A
            // whitespace-only id is still added.
            if (TextUtils.isEmpty(userId).not()) {
                Adjust.addSessionCallbackParameter("vid", userId)
            } else Adjust.removeSessionCallbackParameter("vid")
        }
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
        // Not gated by isEnable, so the referrer reaches Adjust even when init failed or the
        // provider was disabled.
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    /**
     * Pause and resume reach Adjust only while the provider is enabled.
     */
    override fun onPause() {
        if (isEnable)
            Adjust.onPause()
    }

    override fun onResume() {
        if (isEnable)
            Adjust.onResume()
    }
}
