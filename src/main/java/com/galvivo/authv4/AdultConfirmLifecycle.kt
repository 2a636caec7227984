/*
 * Shows an adult-confirmation dialog for as long as the host activity lives. When the activity is
 * created, the dialog is built from the stored player info and a listener wrapper that holds the
 * API name, the caller's listener and the activity. When the activity is destroyed, the dialog is
 * dismissed unless finish was already called.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.auth.AdultConfirmDialog
import com.galvivo.ui.OnActivityLifecycle

class AdultConfirmLifecycle(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val apiName: String,
    private val listener: AuthV4.AuthV4AdultConfirmListener
): OnActivityLifecycle() {
    /**
     * This is assigned only in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: AdultConfirmDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AdultConfirmDialog(
            activity, localPlayerInfo,
            AuthV4ImplShowAdultConfirmListener(
                apiName,
                listener,
                activity
            )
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
