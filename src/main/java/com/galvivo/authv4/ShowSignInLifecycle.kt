/*
 * Opens the sign-in web view dialog when the hosting activity is created. It passes postData with
 * the viewIdp URL and sends the user's choice to SignInWebViewListener, which finishes the
 * activity on each of its callbacks.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ui.OnActivityLifecycle

internal class ShowSignInLifecycle(
    private val postData: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : OnActivityLifecycle() {
    lateinit var dialog: AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AuthV4WebViewDialog(
            activity,
            UrlManager.AuthV4.viewIdp,
            postData, "hive", "signin", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
            SignInWebViewListener(fApiName, listener, activity)
        )
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dismiss runs only while isCalledFinish is false. onCreate must have assigned dialog
        // by then, or the lateinit access throws.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
