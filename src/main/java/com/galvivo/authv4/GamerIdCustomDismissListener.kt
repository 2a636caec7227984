/*
 * Finishes the gamer ID dialog step of a custom sign-in. On success it continues sign-in with the
 * chosen player; otherwise it reports a copy of the failure result to the listener. The hosting
 * activity is finished in both cases.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class GamerIdCustomDismissListener(
    private val authKey: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
    private val activity: Activity,
) : AuthV4GamerIdDialog.DismissListener {
    override fun onDismiss(
        resultAPI: ResultAPI,
        player: String,
    ) {
        val api = ResultAPI(resultAPI.errorCode, resultAPI.code, resultAPI.getMessage())
        if (resultAPI.isSuccess) {
            AuthV4Impl.internalCustomSignInProvider(authKey, player, fApiName, listener)
        } else {
            AuthV4Impl.onSignInFinish(api, null, fApiName, listener)
        }
        activity.finish()
    }
}
