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
        putCheck(eventResultJsonData, "scheme", scheme)
        when (promotionEventType) {
            // Opening is reported only under legacy initialization and never resumes the queue.
            Promotion.PromotionViewResultType.OPENED -> {
                if (HiveLifecycle.isInitializeSdkV1) {
                    try {
                        putCheck(eventResultJsonData, "state", "open")
                        putCheck(eventResultJsonData, "type", "customView")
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
                // Query parameters are cleared before the close is reported so later events do not
                // inherit them.
                UserEngagementEvent.clearQueryParameters()

                try {
                    putCheck(eventResultJsonData, "state", "close")
                    putCheck(eventResultJsonData, "type", "customView")
                } catch (ignored: Exception) {
                }
                PromotionImpl.onEngagementEnd(
                    result,
                    Promotion.EngagementEventType.PROMOTION_VIEW,
                    eventResultJsonData
                )
                // Only the close resumes queue handling; other result types leave the queue
                // waiting.
                PromotionImpl.handleEvents()
            }
            else -> {
                //Not Supported
            }
        }
    }
}
