/*
 * Reports the opening and closing of a custom promotion view as PROMOTION_VIEW engagement events,
 * each with the scheme and the type "customView". Only CLOSED ends the flow: it clears query
 * parameters and resumes the event queue. OPENED is reported only under v1 initialization and does
 * not resume handling.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONObject

internal class PromotionCustomViewListener(private val scheme: String) : Promotion.PromotionViewListener {
    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
        val eventResultJsonData = JSONObject()
        eventResultJsonData.putCheck("scheme", scheme)
        // Any other result type falls to the empty branch, so no event is sent and the queue is
        // not resumed.
        when (promotionEventType) {
            Promotion.PromotionViewResultType.OPENED -> {
                // Outside v1 mode, an open produces no event at all.
                if (HiveLifecycle.isInitializeSdkV1) {
                    try {
                        eventResultJsonData.putCheck("state", "open")
                        eventResultJsonData.putCheck("type", "customView")
                    } catch (ignored: Exception) {
                    }
                    PromotionImpl.onEngagementEnd(
                        result,
                        Promotion.EngagementEventType.PROMOTION_VIEW,
                        eventResultJsonData
                    )
                }
            }
            Promotion.PromotionViewResultType.CLOSED -> {
                // Cleared before the end event, so the parameters are already gone when
                // handleEvents runs.
                UserEngagementEvent.clearQueryParameters()

                try {
                    eventResultJsonData.putCheck("state", "close")
                    eventResultJsonData.putCheck("type", "customView")
                } catch (ignored: Exception) {
                }
                PromotionImpl.onEngagementEnd(
                    result,
                    Promotion.EngagementEventType.PROMOTION_VIEW,
                    eventResultJsonData
                )
                // handleEvents is called here and not after OPENED, so the queue does not advance
                // while the view is open.
                PromotionImpl.handleEvents()
            }
            else -> {
                //Not Supported
            }
        }
    }
}
