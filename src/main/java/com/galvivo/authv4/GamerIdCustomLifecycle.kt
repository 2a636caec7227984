/*
 * Drives the gamer ID web dialog from the lifecycle of the UI activity that hosts it. onCreate
 * builds and shows the dialog, pause and resume are forwarded to it, and onDestroy dismisses it
 * unless finish was already called.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ui.OnActivityLifecycle

internal class GamerIdCustomLifecycle(
    private val signature: String,
    private val url: String,
    private val authKey: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
) : OnActivityLifecycle() {
    /**
     * Set only in onCreate, so the other callbacks depend on onCreate having run first; otherwise
     * lateinit access throws.
     */
    lateinit var dialog: AuthV4GamerIdDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // An empty string goes where the provider flow passes the provider user ID.
        val gamerIdWebViewPostData = AuthV4Network.getGamerIdWebViewPostData("", signature)
        dialog =
            AuthV4GamerIdDialog(
                activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                url,
                gamerIdWebViewPostData,
                GamerIdCustomDismissListener(
                    authKey,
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
