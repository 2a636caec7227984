/*
 * Forwards the app's analytics calls to the Singular SDK, which needs both an "@id" and a key.
 * init fills the inherited providerEvent mapping from the provider JSON, then configures and
 * starts Singular and hands it the stored FCM token. After that, sendEvent translates mapped
 * names, sendRevenueEvent sends an "__iap__" event with purchase details and a SHA-1 hash, and
 * setCustomUserId and trackUnder13 forward to the SDK. Each of these four returns early when the
 * inherited isEnable is false.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularInstallReceiver
import org.json.JSONArray

internal object AnalyticsProviderSingular :  AnalyticsProviderAdapter(AnalyticsProviderAdapter.AnalyticsProviderType.SINGULAR) {
    private const val KEY_id        = "@id"
    private const val KEY_key       = "@key"
    private const val KEY_events    = "events"
    private const val KEY_event     = "event"
    private const val KEY_name      = "@name"
    private const val KEY_value     = "@value"

    private val ID: String by lazy {
        providerJsonObject.optString(KEY_id,"")
    }

    private val KEY: String by lazy {
        Configuration.singularKey.ifBlank {
            null
        }?: (providerJsonObject.optString(KEY_key,""))
    }

    /**
     * Accepts "event" as an array or as a single object, which is wrapped in a one-element array;
     * anything missing gives an empty array.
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
                    } catch (e: Exception) {}
                }
            }
        }
    }

    override fun init(did: String?, analyticsId: String?): Boolean {
        setProviderEventData()
        // Fails when either credential is blank, but only after the mapping has already been
        // filled.
        if(ID.isBlank() || KEY.isBlank()) return false
        SingularConfig(ID, KEY).also {
            // Logging is set on the config before Singular.init so it applies at startup.
            it.enableLogging = Logger.logEnable
            Singular.init(HiveCoreInitProvider.initContext, it)
            Singular.setFCMDeviceToken(Property.INSTANCE.getValue("push.regid_fcm", ""))
        }
        return true
    }

    override fun onReferrerReceive(context: Context, intent: Intent) {
        // Hands the referrer broadcast to Singular's own install receiver.
        SingularInstallReceiver().onReceive(context, intent)
    }

    override fun sendEvent(eventName: String) {
        if(!isEnable || providerEvent.isEmpty()) return

        // Unmapped names are ignored; mapped ones are sent under the provider name.
        providerEvent[eventName]?.let { providerEventName ->
            Singular.event(providerEventName)
        }
    }

    override fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
        if(!isEnable) return

        val account    = HiveLifecycle.account
        val server      = Configuration.serverId
        val refId       = analyticsRevenue.refId ?: ""
        val pid         = analyticsRevenue.pid?: ""
        val vid         = account.vid ?: ""
        val aid         = Configuration.analyticsId
        // Nullable parts become "" so they add nothing to the hashed text. Example: server "s1",
        // refId "r", pid "p", vid "", aid "a" gives "googles1rpa" as the hash input.
        val hash        = Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.SHA1,"google${server}${refId}${pid}${vid}${aid}".toByteArray())

        // Arguments after the event name alternate between key and value; quantity is fixed at 1
        // and "pp" repeats the price given as "r".
        Singular.event("__iap__"
            ,"pcc", analyticsRevenue.currency
            ,"r", analyticsRevenue.priceDouble
            ,"pk", refId
            ,"pn", analyticsRevenue.title
            ,"pc", "Inapp_Item"
            ,"pq", 1
            ,"pp", analyticsRevenue.priceDouble
            ,"market", "google"
            ,"server", server
            ,"psku", pid
            ,"pvid", vid
            ,"haid", aid
            ,"hashsha1", hash
        )
    }

    override fun setCustomUserId(userId: String?) {
        if(!isEnable) return

        // A null or blank id clears the Singular custom user id instead of setting it.
        if(userId.isNullOrBlank()) {
            Singular.unsetCustomUserId()
        } else {
            Singular.setCustomUserId(userId)
        }
    }

    override fun trackUnder13() {
        if(!isEnable) return
        // Called only while the provider is enabled.
        Singular.trackingUnder13()
    }
}
