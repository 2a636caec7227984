/*
 * Ends a sign-in after a forced sign-out by reporting the earlier sign-in result, ignoring the
 * sign-out result, with no player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class CustomSignInSignOutListener(private val listener: AuthV4.AuthV4SignInListener, private val resultApi: ResultAPI): AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener.onAuthV4SignIn(resultApi, null)
    }
}
