/*
 * Reports the opening and closing of the offerwall as OFFERWALL_VIEW engagement events with the
 * scheme and the type "offerwall". Opening is reported only under v1 initialization and leaves the
 * event queue waiting. Closing clears query parameters, adds a numeric offerwall state, reports
 * the end and resumes the queue. Other result types do nothing.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONObject

internal class PromotionOfferwallListener(private val scheme: String) : Promotion.PromotionViewListener {

    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
        val eventResultJsonData = JSONObject()
        eventResultJsonData.putCheck("scheme", scheme)
        when (promotionEventType) {
            Promotion.PromotionViewResultType.OPENED -> {
                if (HiveLifecycle.isInitializeSdkV1) {
                    try {
                        eventResultJsonData.putCheck("state", "open")
                        eventResultJsonData.putCheck("type", "offerwall")
                    } catch (ignored: Exception) {
                    }
                    PromotionImpl.onEngagementEnd(
                        result,
                        Promotion.EngagementEventType.OFFERWALL_VIEW,
                        eventResultJsonData
                    )
                }
            }
            Promotion.PromotionViewResultType.CLOSED -> {
                UserEngagementEvent.clearQueryParameters()

                // If any put throws, the remaining keys are skipped, but the event is still sent
                // with the keys already added, which include at least the scheme.
                try {
                    // The state is read at close time: ENABLED maps to -14, and every other state
                    // maps to -15.
                    val offerwallStateCode = when (PromotionImpl.getOfferwallState()) {
                        Promotion.OfferwallState.ENABLED -> -14
                        else -> -15
                    }
                    eventResultJsonData.putCheck("offerwallState", offerwallStateCode)
                    eventResultJsonData.putCheck("state", "close")
                    eventResultJsonData.putCheck("type", "offerwall")
                } catch (ignored: Exception) {
                }
                PromotionImpl.onEngagementEnd(
                    result,
                    Promotion.EngagementEventType.OFFERWALL_VIEW,
                    eventResultJsonData
                )
                PromotionImpl.handleEvents()
            }
            else -> {
                //Not Supported
            }
        }
    }
}
