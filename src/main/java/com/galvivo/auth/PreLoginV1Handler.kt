/*
 * Reports a V1 preLogin reply to the given listener instead of finishing initialization. A failed
 * transport result yields UNDEFINED with a null JSON. Otherwise the listener gets success plus a
 * JSON object holding vid, uid, platform, the login type value and both session keys.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import org.json.JSONObject

/**
 *  V1 용 preLogin 응답 이후 액션을 처리하는 핸들러.
 *
 */
internal class PreLoginV1Handler(private val listener: AuthImpl.PreLoginListener,
                               private val localIsAuthorized: Boolean,
                               private val guestSessionkey: String?,
                               private val accountSessionkey: String?)
    : Function1<PreLogin, Unit> {
    
    override fun invoke(it: PreLogin) {
        if(!it.response.result.isSuccess) {
            listener.onPreLoginFinish(ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""), null)
            return
        }
        var accountVersion = Auth.LoginType.GUEST
        // Only a successful response with non-blank vid, platform and uid persists IS_AUTHORIZED
        // and upgrades the type from GUEST to ACCOUNT.
        if (it.response.isSuccess && !it.response.vid.isBlank() && !it.response.platform.isBlank() && !it.response.uid.isBlank()) {
            // IsAuthorized 설정: login result
            Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
            Property.INSTANCE.writeProperties()
            accountVersion = Auth.LoginType.ACCOUNT
        }
    
        val json = JSONObject()
        try {
            json.put("vid", it.response.vid)
            json.put("uid", it.response.uid)
            json.put("platform", it.response.platform)
            json.put("loginType", accountVersion.value)
            json.put("guestSession", guestSessionkey)
            json.put("authSession", accountSessionkey)
        } catch (e: Exception) {
            // A put failure is only printed, and the listener still gets success with whatever
            // keys were added.
            e.printStackTrace()
        }
        
        listener.onPreLoginFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""), json)
    }
}
