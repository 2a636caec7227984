/*
 * Supplies an EngagementListener whose onEngagement body is empty, so every result, event type,
 * state and parameter it receives is ignored.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI

import org.json.JSONObject

/**
 * 아무 처리도 하지 않는 EngagementListener
 */
class LoggedInEngagementListener internal constructor() : Promotion.EngagementListener {

    override fun onEngagement(
        result: ResultAPI,
        engagementEventType: Promotion.EngagementEventType,
        engagementEventState: Promotion.EngagementEventState,
        param: JSONObject?
    ) {
    }
}
