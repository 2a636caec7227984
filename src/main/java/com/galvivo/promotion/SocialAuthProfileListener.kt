/*
 * Ends a SOCIAL_PROFILE_VIEW engagement when the profile screen reports back. It clears query
 * parameters, sends the result with no payload, then resumes event handling.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementEvent

internal class SocialAuthProfileListener : AuthV4.AuthV4ShowProfileListener {

    override fun onAuthV4ShowProfile(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW, null)
        PromotionImpl.handleEvents()
    }
}
