/*
 * Ends a SOCIAL_MYINQUIRY_VIEW engagement when the screen reports back. It clears query
 * parameters, sends the result with no payload, then resumes event handling.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementEvent

internal class SocialAuthMyInquiryListener : AuthV4.AuthV4ShowMyInquiryListener {

    override fun onAuthV4ShowMyInquiry(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW, null)
        PromotionImpl.handleEvents()
    }
}
