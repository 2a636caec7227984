/*
 * Ends a SOCIAL_INQUIRY_VIEW engagement when the inquiry screen reports back. It clears query
 * parameters, sends the result with no payload, then resumes event handling.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementEvent

internal class SocialAuthInquiryListener : AuthV4.AuthV4ShowInquiryListener {

    override fun onAuthV4ShowInquiry(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW, null)
        PromotionImpl.handleEvents()
    }
}
