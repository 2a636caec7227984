/*
 * Defers AuthImpl.login with the stored type and listener behind a no-argument call.
 */
package com.galvivo.auth

import com.galvivo.Auth

internal class LoginAction(
    private val loginType: Auth.LoginType?,
    private val listener: Auth.AuthLoginListener?
) : Function0<Unit> {
    override fun invoke() {
        AuthImpl.login(loginType, listener)
    }
}
