/*
 * Finishes the gamer ID dialog step of a provider sign-in. On success it signs in with the
 * provider, the token saved by the owning lifecycle and the chosen player; otherwise it reports a
 * copy of the failure. The activity is finished in both cases.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class GamerIdProviderDismissListener(
    private val provider: AuthV4ProviderAdapter,
    private val owner: GamerIdProviderLifecycle,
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
            AuthV4Impl.internalSignInProvider(provider, owner.providerUserToken, player, fApiName, listener)
        } else {
            AuthV4Impl.onSignInFinish(api, null, fApiName, listener)
        }
        activity.finish()
    }
}
