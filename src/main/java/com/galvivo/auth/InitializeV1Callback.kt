/*
 * Ends initializeV1 with a success result that carries only the device id; the incoming result
 * code is not used.
 */
package com.galvivo.auth

import com.galvivo.Auth

/**
 * End of initializeV1: the legacy module settles the login type itself (processLoginTypeForV1),
 * so initialize finishes with the device id alone.
 */
internal class InitializeV1Callback : AuthImpl.AuthInitListener {
    override fun onFinish(resultCode: Int) {
        AuthImpl.onInitializeSuccess(Auth.AuthInitResult(AuthImpl.getDID()), true)
    }
}
