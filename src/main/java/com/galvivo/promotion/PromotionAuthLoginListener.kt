/*
 * Turns the outcome of a login flow into an AUTH_LOGIN_VIEW engagement end event, then lets the
 * promotion event queue continue. The payload always carries the scheme. On success it also gets
 * login fields, whose keys and shape depend on whether the SDK was initialized in v1 mode.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Auth
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.UserEngagementEvent
import java.util.Locale
import org.json.JSONObject

internal class PromotionAuthLoginListener(private val scheme: String) : Auth.AuthLoginListener {
    override fun onAuthLogin(
        result: ResultAPI,
        loginType: Auth.LoginType?,
        currentAccount: Auth.Account?,
        usedAccount: Auth.Account?
    ) {
        val eventResultJsonData = JSONObject()
        eventResultJsonData.putCheck("scheme", scheme)
        if (result.isSuccess) {
            if (HiveLifecycle.isInitializeSdkV1) {
                // In the v1 form the login type name is lowercased with the device's default
                // locale, and each account is reduced to its vid.
                eventResultJsonData.putCheck("type", loginType?.name?.lowercase(Locale.getDefault()))
                eventResultJsonData.putCheck("currentVid", currentAccount?.vid)
                eventResultJsonData.putCheck("usedVid", usedAccount?.vid)
            } else {
                // The non-v1 form keeps the enum name as it is and embeds the whole accounts as
                // JSON.
                eventResultJsonData.putCheck("loginType", loginType?.name)
                eventResultJsonData.putCheck("currentAccount", currentAccount?.toJSON())
                eventResultJsonData.putCheck("usedAccount", usedAccount?.toJSON())
            }
        }
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.AUTH_LOGIN_VIEW,
            eventResultJsonData
        )

        PromotionImpl.handleEvents()
    }
}
