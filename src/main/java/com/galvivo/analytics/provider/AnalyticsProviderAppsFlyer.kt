/*
 * Forwards the app's analytics calls to the AppsFlyer SDK, reading its key and an event-name
 * mapping from the inherited provider JSON. init must run first: it fills the inherited
 * providerEvent map and starts the SDK. After that, sendEvent translates internal event names
 * through that map, sendRevenueEvent logs a purchase, and setCustomUserId sets or clears the user
 * id. Each of these three returns early when the inherited isEnable is false.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import android.util.Log
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.HiveActivity
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property
import org.json.JSONArray

internal object AnalyticsProviderAppsFlyer : AnalyticsProviderAdapter(AnalyticsProviderAdapter.AnalyticsProviderType.APPSFLYER) {
    private const val KEY_key       = "@key"
    private const val KEY_events    = "events"
    private const val KEY_event     = "event"
    private const val KEY_name      = "@name"
    private const val KEY_value     = "@value"

    private val KEY: String by lazy {
        Configuration.appsflyerKey.ifBlank {
            null
        }?: (providerJsonObject.optString(KEY_key,""))
    }

    /**
     * "event" may be a JSON array of entries or a single entry object; a lone object is wrapped in
     * a one-element array so the loop below handles both, and a missing "events" or "event" gives
     * an empty array.
     */
    private val events: JSONArray by lazy {
        providerJsonObject.optJSONObject(KEY_events)?.let {
            it.optJSONArray(KEY_event) ?: JSONArray().apply {
                it.optJSONObject(KEY_event)?.let { obj ->
                    put(obj)
                }
            }
        } ?: JSONArray()
    }

    private fun setProviderEventData() {
        if(events.length() > 0) {
            for(i in 0 until events.length()) {
                val obj = events.optJSONObject(i)
                obj?.let {
                    try {
                        val eventName = it.getString(KEY_name)
                        val eventValue = it.getString(KEY_value)
                        if (eventName.isNotBlank() && eventValue.isNotBlank()) {
                            providerEvent[eventName] = eventValue
                        }
                    } catch (e : Exception) {}
                }
            }
        }
    }

    override fun init(did: String?, analyticsId: String?): Boolean {
        // The mapping is filled before the key check, so providerEvent is populated even when init
        // returns false for a blank key.
        setProviderEventData()
        if(KEY.isBlank()) {
            Log.i("HIVE", "AppsFlyer key empty ")
            return false
        }

        val app = HiveCoreInitProvider.initContext

        // key, callback
        AppsFlyerLib.getInstance().init(KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                conversionData.keys.forEach {
                    Log.d("HIVE", "attribute: $it = ${conversionData[it]}")
                }
            }
            override fun onConversionDataFail(errorMessage: String) {}
            override fun onAppOpenAttribution(conversionData: Map<String, String>) {}
            override fun onAttributionFailure(errorMessage: String) { }
        }, app.applicationContext)

        // start is called only when HiveActivity reports an initialized activity; otherwise init
        // still returns true without calling start.
        HiveActivity.takeIf { it.isActivityInitialized() }?.getRecentActivity()?.let {
            AppsFlyerLib.getInstance().start(it.application)
        }

        AppsFlyerLib.getInstance().logEvent(app, null, null)
        // The value stored under "push.regid_fcm", or "" when it is absent, is passed as the
        // uninstall token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(app.applicationContext,
            Property.INSTANCE.getValue(
                "push.regid_fcm",
                ""
            ))
        return true
    }

    /**
     * Only names present in providerEvent reach AppsFlyer, under their mapped name. Example: with
     * mapping {"login":"af_login"}, sendEvent("login") logs "af_login" and sendEvent("logout")
     * sends nothing.
     */
    override fun sendEvent(eventName: String) {
        if(!isEnable || providerEvent.isEmpty()) return

        providerEvent[eventName]?.let { providerEventName ->
            val map = HashMap<String, Any>()
            AppsFlyerLib.getInstance().logEvent(HiveCoreInitProvider.initContext, providerEventName, map)
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if(!isEnable) return

        // Revenue and quantity are always set; each nullable field is added only when non-null,
        // and the whole map is logged as a PURCHASE event.
        val map = HashMap<String, Any>()
        map[AFInAppEventParameterName.REVENUE]      = analyticsRevenue.priceDouble
        analyticsRevenue.currency?.let { map[AFInAppEventParameterName.CURRENCY] = it}
        map[AFInAppEventParameterName.QUANTITY]     = analyticsRevenue.itemCount
        analyticsRevenue.description?.let { map[AFInAppEventParameterName.CONTENT] =  it}
        analyticsRevenue.refId?.let { map[AFInAppEventParameterName.RECEIPT_ID] = it}
        analyticsRevenue.pid?.let { map["custsom_product_id"] = it}
        analyticsRevenue.title?.let { map[AFInAppEventParameterName.CONTENT_TYPE] = it}
        AppsFlyerLib.getInstance().logEvent(HiveCoreInitProvider.initContext, AFInAppEventType.PURCHASE, map)
    }

    override fun setCustomUserId(userId: String?) {
        if(!isEnable) return

        // A null or blank id clears the AppsFlyer customer user id by passing null.
        if(userId.isNullOrBlank()) {
            AppsFlyerLib.getInstance().setCustomerUserId(null)
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(userId)
        }
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
    }
}
