/*
 * Turns one LoginCenter login answer into exactly one onLoginFinish call. It checks a transport
 * failure first, then a server failure, then handles success. On success the answer either becomes
 * a SELECT result, which leaves the stored guest data untouched so both accounts stay available,
 * or replaces the stored guest data with the account and makes it current. Property writes are
 * only persisted in the plain success path.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.Login
import com.galvivo.Auth
import com.galvivo.Auth.Account
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl.isLoginInProgress
import com.galvivo.base.Property
import com.galvivo.social.SocialKeys

/**
 * Handles the LoginCenter login after the Hive web login. The answer's select URL is kept for
 * showLoginSelection and bindLogin. A device that still holds another guest vid gets SELECT with
 * both accounts, and the game lets the user choose; otherwise the account becomes the signed-in
 * one. Every branch clears isLoginInProgress and reports once.
 */
internal class InternalAccountLoginSuccess(
    private val fApiName: String,
    private val listener: AuthLoginListener
) : (Login) -> Unit {

    override fun invoke(login: Login) {
        val response = login.response
        // Cleared before any branch reports, so the flag is already off whenever onLoginFinish
        // runs.
        isLoginInProgress = false
        if (response.result.isFailure) {
            val msg = "[Login] [internalAccountLogin] network error : ${response.result}"
            LoggerImpl.w(Auth.TAG, msg)
            AuthImpl.onLoginFinish(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthNetworkErrorLoginCenterLogin, msg),
                LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }
        if (!response.isSuccess) {
            val msg = "[Login] [internalAccountLogin] login error (${response.errno}) ${response.error}"
            LoggerImpl.w(Auth.TAG, msg)
            // errno 2000 is reported with AuthUserInBlacklist; every other failing errno gets
            // AuthServerResponseNotSuccessful.
            val code = if (response.errno == 2000) ResultAPI.Code.AuthUserInBlacklist else ResultAPI.Code.AuthServerResponseNotSuccessful
            AuthImpl.onLoginFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, code, msg), LoginType.ACCOUNT, null, null, fApiName, listener)
            return
        }

        // A blank URL keeps the earlier recentSelectAccountUrl rather than clearing it.
        if (response.url.isNotBlank()) {
            AuthImpl.recentSelectAccountUrl = response.url
        }
        val did = Property.INSTANCE.getValue(AuthKeys.DID)
        val uid = Property.INSTANCE.getValue(SocialKeys.UID)
        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        // The vid and session key come from the response, while uid and did are read from stored
        // properties.
        val account = Account(response.accountVid, uid, did, response.accountSessionkey)

        // SELECT needs all three conditions: a stored guest vid, a guest vid different from the
        // returned account vid, and a non-blank URL. For example, guest "g1", account "a1" and a
        // URL give SELECT, while a matching vid or a blank URL falls through to the normal login.
        if (!guestVid.isNullOrBlank() && guestVid != response.accountVid && response.url.isNotBlank()) {
            LoggerImpl.i(Auth.TAG, "[Login] [internalAccountLogin] select account")
            AuthImpl.loginType = LoginType.SELECT
            // The guest account is built with a null uid and the stored guest session key; the
            // guest account is passed first and the new account second.
            val guestAccount = Account(guestVid, null, did, Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY))
            AuthImpl.onLoginFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[Login] [internalAccountLogin] select"),
                LoginType.SELECT, guestAccount, account, fApiName, listener)
            return
        }

        // The guest fields are blanked and the account fields set, and a single writeProperties
        // after all of them persists the batch.
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, response.accountVid)
        // The account vid type stored here is always "v1".
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, response.accountSessionkey)
        Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
        Property.INSTANCE.writeProperties()

        LoggerImpl.i(Auth.TAG, "[Login] [internalAccountLogin] success")
        AuthImpl.loginType = LoginType.AUTO
        // The current account is set before reporting, and the report passes
        // AuthImpl.currentAccount rather than the local account value.
        AuthImpl.setCurrentAccount(account)
        // errno 2300 still counts as success, reported with the RefundUser code.
        val code = if (response.errno == 2300) ResultAPI.Code.RefundUser else ResultAPI.Code.Success
        AuthImpl.onLoginFinish(ResultAPI(ResultAPI.SUCCESS, code, "[Login] [internalAccountLogin] success"),
            LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener)
    }
}
