/*
 * Handles the result of the gamer ID check for a custom sign-in. A failed result ends the sign-in
 * through onSignInFinish. On success, it either opens a UI activity whose GamerIdCustomLifecycle
 * shows the gamer ID web dialog, or, when no gamer ID is used, signs in directly with an empty
 * player.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ui.HiveUiActivity
import kotlin.jvm.functions.Function4

internal class GamerIdCustomHandler(
    private val authKey: String,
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

                // The signature and url from this result reach the dialog only through the
                // lifecycle object passed here.
                HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    intent,
                    GamerIdCustomLifecycle(
                        signature,
                        url,
                        authKey,
                        fApiName,
                        listener,
                    ),
                )
            } else {
                AuthV4Impl.internalCustomSignInProvider(authKey, "", fApiName, listener)
            }
        } else {
            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
        }
    }
}
