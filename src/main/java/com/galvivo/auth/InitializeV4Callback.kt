/*
 * Hands the end of the initialize chain to pgsLoginProc, whatever the result code.
 */
package com.galvivo.auth

/**
 * End of initialize: goes on to settle the login type, which finishes initialize.
 */
internal class InitializeV4Callback : AuthImpl.AuthInitListener {
    override fun onFinish(resultCode: Int) {
        AuthImpl.pgsLoginProc()
    }
}
