/*
 * Hosts the conflict-selection web view inside an activity lifecycle. When the activity is
 * created, the dialog loads viewSelectIdp with the given post data and shows it. Its listener
 * receives the activity so it can finish it once a choice is handled. When the activity is
 * destroyed, the dialog is dismissed unless finish was already called.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ui.OnActivityLifecycle

internal class ConflictSelectionLifecycle(
    private val postData: String,
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
): OnActivityLifecycle() {
    lateinit var dialog: AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = AuthV4WebViewDialog(activity,
            UrlManager.AuthV4.viewSelectIdp, postData,
            "hive", "selectidp",
            AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
            ConflictSelectionWebViewListener(conflictProviderType, apiName, listener, activity)
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
