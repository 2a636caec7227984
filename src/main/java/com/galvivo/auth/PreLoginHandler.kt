/*
 * Turns a preLogin reply into the SDK initialization result. A failed transport result reports
 * AuthNetworkErrorProcessLoginType through onInitializeFail. Otherwise onInitializeSuccess gets an
 * AuthInitResult built from the reply and the values given at construction.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property

/**
 *  preLogin 응답 이후 액션을 처리하는 핸들러.
 *
 */
internal class PreLoginHandler(private val localIsAuthorized: Boolean,
                               private val did: String?,
                               private val isPGSLogin: Boolean,
                               private val playerName: String?,
                               private val playerId: String?)
    : Function1<PreLogin, Unit> {
    override fun invoke(it: PreLogin) {
        if(!it.response.result.isSuccess) {
            AuthImpl.onInitializeFail(ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.AuthNetworkErrorProcessLoginType, ""))
            return
        }
        
        var isAuthorized = localIsAuthorized
        var accountVersion = Auth.LoginType.GUEST
        // A successful reply with non-blank vid, platform and uid persists IS_AUTHORIZED and
        // yields ACCOUNT with authorized set to true; otherwise the local flag and GUEST stand.
        if (it.response.isSuccess && !it.response.vid.isBlank() && !it.response.platform.isBlank() && !it.response.uid.isBlank()) {
            // IsAuthorized 설정: login result
            //login 성공 했기 때문에 무조건 true
            Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
            Property.INSTANCE.writeProperties()
            accountVersion = Auth.LoginType.ACCOUNT
            isAuthorized = true
        }
        
        val account = Auth.AuthInitResult(isAuthorized, accountVersion, did, isPGSLogin, playerName, playerId)
        AuthImpl.onInitializeSuccess(account)
    }
}
