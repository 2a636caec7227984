/*
 * Ends a SOCIAL_PROFILE_VIEW engagement from the dialog path. It clears query parameters, sends
 * the result with a null payload, then resumes event handling.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.userengagement.UserEngagementEvent

internal class SocialProfileDialogListener : SocialHive.ShowHiveDialogListener {
    override fun onShowHiveDialog(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW, null)
        PromotionImpl.handleEvents()
    }
}
