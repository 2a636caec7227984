/*
 * One queued purchase-log request, Serializable so the sender's queue can be saved to disk.
 */
package com.galvivo.iapv4

import com.galvivo.analytics.AnalyticsImpl
import java.io.Serializable

internal data class IAPV4LogRequestData(
    val url: String,
    val originalJson: String,
    val analyticsRevenue: AnalyticsImpl.AnalyticsRevenue?
) : Serializable {
}
