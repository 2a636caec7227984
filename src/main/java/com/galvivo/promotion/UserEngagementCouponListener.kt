/*
 * Reports the result of consuming a coupon as a COUPON engagement end, then resumes event
 * handling. The payload always has the scheme. The code and message are added only when a result
 * code is present, so a null code leaves out the message too.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementCoupon
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONException
import org.json.JSONObject

internal class UserEngagementCouponListener(private val scheme: String) : UserEngagementCoupon.CouponListener{
    override fun onCouponConsume(
        result: ResultAPI,
        resultCode: UserEngagementCoupon.CouponConsumeResult?,
        resultMessage: String
    ) {
        val eventResultJsonData = JSONObject()
        eventResultJsonData.putCheck("scheme", scheme);
        try {
            if (resultCode != null) {
                // The code is stored as the numeric value of the result enum, not its name.
                eventResultJsonData.put("code", resultCode.value)
                eventResultJsonData.put("message", resultMessage)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.COUPON, eventResultJsonData)
        PromotionImpl.handleEvents()
    }
}
