/*
 * Sets out the operations each app-market backend supplies: provider setup, service availability
 * and advertising ID lookup. A companion registry holds one adapter per ProviderType.
 * setMarketProvider must be called before getInstance, which returns null for a type with no
 * registered adapter.
 */
package com.galvivo.base

import android.content.Context

import java.io.Serializable
import java.util.HashMap

abstract class MarketProviderAdapter(providerType: ProviderType) {

    abstract fun installProvider(context: Context)
    /**
     * Overrides cannot redeclare the default, so callers going through the base type get show =
     * false when they omit it.
     */
    abstract fun isServicesAvailable(context: Context, show: Boolean = false): Boolean
    abstract fun getAdvertisingClientInfo(context: Context, callback: (advertisingCliendId: String?, isLimitAdTrackingEnabled: Boolean) -> Unit)

    enum class ProviderType constructor(val value: String): Serializable {
        NOT_SUPPORT("NOT_SUPPORT"),
        FACEBOOK_CLOUD("FACEBOOK_CLOUD"),
        GOOGLE_PLAY("GOOGLE_PLAY");

        companion object {
            private val map: MutableMap<String, ProviderType> = HashMap()

            init {
                // The reverse lookup is built once, when the companion is first used.
                values().forEach { map[it.value] = it }
            }

            fun getProviderType(key: String): ProviderType? {
                // An unknown key returns null.
                return map[key]
            }
        }
    }

    companion object {
        private val providerMap = HashMap<ProviderType, MarketProviderAdapter>()

        /**
         * The when is exhaustive over ProviderType, so adding a constant requires a new branch
         * here and in setMarketProvider.
         */
        fun getInstance(providerType: ProviderType) = when(providerType) {
            ProviderType.FACEBOOK_CLOUD-> providerMap[ProviderType.FACEBOOK_CLOUD]
            ProviderType.GOOGLE_PLAY -> providerMap[ProviderType.GOOGLE_PLAY]
            ProviderType.NOT_SUPPORT -> providerMap[ProviderType.NOT_SUPPORT]
        }

        /**
         * Registering a type again replaces the adapter that was stored before.
         */
        fun setMarketProvider(providerType: ProviderType, provider: MarketProviderAdapter) {
            when(providerType) {
                ProviderType.FACEBOOK_CLOUD-> providerMap[ProviderType.FACEBOOK_CLOUD] = provider
                ProviderType.GOOGLE_PLAY -> providerMap[ProviderType.GOOGLE_PLAY] = provider
                ProviderType.NOT_SUPPORT -> providerMap[ProviderType.NOT_SUPPORT] = provider
            }
        }
    }
}
