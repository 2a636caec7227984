/*
 * Starts guest sign-in with the reCAPTCHA token whatever the status code is, then logs that code.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.analytics.logger.LoggerImpl

internal class SignInCaptchaCallback constructor(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : (Int, String?) -> Unit {
    override fun invoke(code: Int, token: String?) {
        // guest 로그인 진행
        AuthV4Impl.internalSignInGuest(fApiName, token, listener)
        LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] status code: $code")
    }
}
