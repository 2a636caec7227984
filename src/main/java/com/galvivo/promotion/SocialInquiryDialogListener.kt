/*
 * Closes a SOCIAL_INQUIRY_VIEW engagement from the dialog path. Unlike the AuthV4 inquiry path,
 * the payload names the scheme and the type "inquiry". Query parameters are cleared before the end
 * event, and the queue resumes after it.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONObject

internal class SocialInquiryDialogListener(
    private val scheme: String
): SocialHive.ShowHiveDialogListener {
    override fun onShowHiveDialog(result: ResultAPI) {
        val eventResultJsonData = JSONObject()
        eventResultJsonData.putCheck("scheme", scheme)
        eventResultJsonData.putCheck("type", "inquiry")
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW, eventResultJsonData)
        PromotionImpl.handleEvents()
    }
}
