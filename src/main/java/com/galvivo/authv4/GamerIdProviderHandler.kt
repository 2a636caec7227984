/*
 * Handles the gamer ID check result for a provider sign-in, mirroring GamerIdCustomHandler.
 * Failure ends the sign-in. On success, it either launches a UI activity with
 * GamerIdProviderLifecycle to show the gamer ID dialog, or signs in straight away with an empty
 * player.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import kotlin.jvm.functions.Function4

internal class GamerIdProviderHandler(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
) : (ResultAPI, Boolean, String, String) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        isUseGamerId: Boolean,
        signature: String,
        url: String,
    ) {
        if (resultApi.isSuccess) {
            if (isUseGamerId) {
                val intent =
                    Intent().apply {
                        putExtra("hive_ui_clear_background", true)
                    }

                HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    intent,
                    GamerIdProviderLifecycle(
                        provider,
                        signature,
                        url,
                        fApiName,
                        listener,
                    ),
                )
            } else {
                // A null provider token becomes an empty string, the same default that
                // GamerIdProviderLifecycle uses.
                AuthV4Impl.internalSignInProvider(provider, provider.userToken ?: "", "", fApiName, listener)
            }
        } else {
            // The result is passed on unchanged here, whereas the dismiss listeners pass a rebuilt
            // copy.
            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
        }
    }
}
