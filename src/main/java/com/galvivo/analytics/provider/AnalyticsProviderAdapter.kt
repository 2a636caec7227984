/*
 * Provides a shared base for analytics provider singletons and a companion registry that passes
 * calls on to them. getInstance references a provider object only when that provider's SDK class
 * loads through reflection. That first reference runs the base init block, which adds the object
 * to providerMap. The broadcast methods go through providerMap, so a provider gets events, user
 * ids and lifecycle calls only after getInstance has reached it. This normally happens in
 * initializeProviders, which also stores each init result in isEnable.
 */
package com.galvivo.analytics.provider

import android.content.Context
import android.content.Intent
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

abstract class AnalyticsProviderAdapter internal constructor(val providerType: AnalyticsProviderType) {

    /**
     * value is matched against hive config keys in getProviderFromHiveConfig and against
     * providerName in setEnableProvider, ignoring case in both.
     */
    enum class AnalyticsProviderType(val value: String) {
        ADJUST("Adjust"),
        APPSFLYER("AppsFlyer"),
        SINGULAR("Singular")
    }

    /**
     * Set from init's result in initializeProviders and by setEnableProvider. The base class never
     * reads it; AnalyticsProviderAdjust checks it before calling its SDK.
     */
    internal var isEnable: Boolean = false

    /**
     * Returns the first config entry whose key equals providerType.value, ignoring case, so
     * "adjust" or "ADJUST" both match ADJUST. It returns an empty JSONObject when the providers
     * config is null or no key matches. It does the same when the matching value is not a JSON
     * object, because getJSONObject then throws and the loop is abandoned.
     */
    protected open fun getProviderFromHiveConfig(): JSONObject {
        HiveLifecycle.hiveConfigProviders?.let {
            try {
                for (key in it.keys()) {
                    if (key.equals(providerType.value, ignoreCase =true)) {
                        return it.getJSONObject(key)
                    }
                }
            } catch (err: java.lang.Exception) {
            }
        }
        return JSONObject()
    }

    /**
     * Lazy, so the config is read when a subclass first uses it rather than during construction.
     * Once computed, later changes to hiveConfigProviders are not seen.
     */
    protected val providerJsonObject: JSONObject by lazy {
        getProviderFromHiveConfig()
    }

    /**
     * Maps the caller's event name to the provider's own event name. The subclass fills it, and it
     * stays empty until then.
     */
    protected val providerEvent: MutableMap<String, String> = mutableMapOf()

    /**
     * Runs when a provider object is first initialized, which in practice happens inside
     * getInstance. A later registration for the same type would replace the entry.
     */
    init {
        providerMap[providerType] = this
    }

    abstract fun init(did: String?, analyticsId: String?): Boolean

    abstract fun sendEvent(eventName: String)

    internal abstract fun sendRevenueEvent(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue)

    abstract fun onReferrerReceive(context: Context, intent: Intent)

    open fun setCustomUserId(userId: String?) {}

    open fun trackUnder13() {}

    internal open fun onPause() {}

    internal open fun onResume() {}

    companion object {
        private val providerMap: HashMap<AnalyticsProviderType, AnalyticsProviderAdapter> = hashMapOf()

        /**
         * Returns null when the provider's SDK class is not on the classpath, so that provider
         * object is never touched and never registered.
         */
        fun getInstance(providerType: AnalyticsProviderType): AnalyticsProviderAdapter? {
            val instance: AnalyticsProviderAdapter? = when (providerType) {
                AnalyticsProviderType.ADJUST -> if (findClassForName("com.adjust.sdk.Adjust")) {
                    AnalyticsProviderAdjust
                } else {
                    null
                }
                AnalyticsProviderType.APPSFLYER -> if (findClassForName("com.appsflyer.AppsFlyerLib")) {
                    AnalyticsProviderAppsFlyer
                } else {
                    null
                }
                AnalyticsProviderType.SINGULAR -> if (findClassForName("com.singular.sdk.Singular")) {
                    AnalyticsProviderSingular
                } else {
                    null
                }
            }

            return instance
        }

        fun initializeProviders(did: String?, analyticsId: String?) {
            // Goes through every type in enum order. A provider whose init returns false stays
            // registered in providerMap but disabled.
            for (value in AnalyticsProviderType.values()) {
                val provider = getInstance(value)
                if (provider != null) {
                    provider.isEnable =
                        provider.init(did, analyticsId)
                }
            }
        }

        fun setCustomUserId(userId: String?) {
            // Like the other broadcasts below, this reaches only providers already registered
            // through getInstance. With none registered it does nothing.
            providerMap.values.forEach {
                it.setCustomUserId(userId)
            }
        }

        fun setAgeGateUnder13() {
            providerMap.values.forEach {
                it.trackUnder13()
            }
        }

        fun onReferrerReceives(context: Context, intent: Intent) {
            // Uses getInstance rather than providerMap, so it can register providers itself. It
            // forwards the referrer whether or not they were initialized or enabled.
            for (value in AnalyticsProviderType.values()) {
                val provider = getInstance(value)
                if (provider != null) {
                    provider.onReferrerReceive(context, intent)
                }
            }
        }

        fun sendEvents(eventName: String) {
            providerMap.values.forEach {
                it.sendEvent(eventName)
            }
        }

        internal fun sendRevenueEvents(eventName: String, analyticsRevenue: AnalyticsImpl.AnalyticsRevenue) {
            providerMap.values.forEach {
                it.sendRevenueEvent(eventName, analyticsRevenue)
            }
        }

        fun onPaused() {
            providerMap.values.forEach {
                it.onPause()
            }
        }

        fun onResumed() {
            providerMap.values.forEach {
                it.onResume()
            }
        }

        fun setEnableProvider(providerName: String, isEnable: Boolean) {
            // A name matching no type is ignored, as is a type whose provider was never
            // registered.
            for (providerType in AnalyticsProviderType.values()) {
                if (providerType.value.equals(providerName, ignoreCase = true)) {
                    val provider = providerMap[providerType]
                    if (provider != null) {
                        provider.isEnable = isEnable
                    }
                }
            }
        }

        /**
         * Any Exception from Class.forName, such as ClassNotFoundException, maps to false.
         */
        private fun findClassForName(name: String): Boolean {
            var success: Boolean
            try {
                Class.forName(name)
                success = true
            } catch (e: Exception) {
                success = false
            }
            return success
        }
    }
}
