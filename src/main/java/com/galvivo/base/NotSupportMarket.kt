package com.galvivo.base

import android.content.Context

/**
 * Acts as the fallback market adapter: setup does nothing, services always report unavailable, and
 * advertising info is delivered immediately as empty.
 */
class NotSupportMarket: MarketProviderAdapter(MarketProviderAdapter.ProviderType.NOT_SUPPORT) {
    override fun installProvider(context: Context) {
    }

    override fun isServicesAvailable(context: Context, show: Boolean): Boolean {
        return false
    }

    override fun getAdvertisingClientInfo(context: Context, callback: (advertisingCliendId: String?, isLimitAdTrackingEnabled: Boolean) -> Unit) {
        // The callback runs synchronously with a null ID and limit-ad-tracking set to false.
        callback(null, false)
    }

}
