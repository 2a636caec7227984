/*
 * Shows the gamer ID web dialog for a provider sign-in inside a UI activity and ties it to that
 * activity's lifecycle. onCreate captures the provider's token and builds the dialog with post
 * data made from the provider user ID and signature. Pause, resume and destroy are forwarded to
 * the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.OnActivityLifecycle

internal class GamerIdProviderLifecycle(
    private val provider: AuthV4ProviderAdapter,
    private val signature: String,
    private val url: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
) : OnActivityLifecycle() {
    lateinit var dialog: AuthV4GamerIdDialog
    /**
     * Captured in onCreate and read by GamerIdProviderDismissListener through this object, so the
     * token used for sign-in is the one present when the dialog opened; null becomes an empty
     * string.
     */
    lateinit var providerUserToken: String

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val gamerIdWebViewPostData = AuthV4Network.getGamerIdWebViewPostData(provider.userId, signature)
        providerUserToken = provider.userToken ?: ""
        dialog =
            AuthV4GamerIdDialog(
                activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                url,
                gamerIdWebViewPostData,
                GamerIdProviderDismissListener(
                    provider,
                    this,
                    fApiName,
                    listener,
                    activity,
                ),
            )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        dialog.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        dialog.onResume()
    }
}
