/*
 * Shows a MaintenanceDialog for a blacklisted user when the hosting activity is created, and
 * reports to the listener once that dialog is dismissed. Each dismissal path finishes the activity
 * first and then calls onAuthV4Maintenance exactly once. A plain dismissal passes the original
 * resultApi with the blacklist info. A button dismissal passes a code chosen by the button and no
 * info list.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

internal class BlacklistMaintenanceLifecycle(
    private val blacklistInfo: AuthV4Impl.AuthV4MaintenanceInfoInternal,
    val listener: AuthV4.AuthV4MaintenanceListener,
    val resultApi: ResultAPI,
) : OnActivityLifecycle() {
    /**
     * This is assigned only in onCreate, so onDestroy running without an earlier onCreate would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val info = blacklistInfo
        dialog = MaintenanceDialog(activity, blacklistInfo, object : MaintenanceDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // The listener gets a one-element list holding the same info the dialog was built
                // from.
                activity.finish()
                val list = ArrayList<AuthV4.AuthV4MaintenanceInfo>().apply {
                    add(info)
                }
                listener.onAuthV4Maintenance(resultApi, list)
            }

            override fun onDismissWithButtonAction(
                dialog: DialogInterface,
                buttonAction: Auth.AuthMaintenanceActionType,
            ) {
                activity.finish()
                // TIMEOVER, OPEN_URL and EXIT map to codes ending in DoExit, and DONE maps to
                // AuthUserInBlacklistActionDone. Any other action type falls to the Default_DoExit
                // code.
                val api =
                    when (buttonAction) {
                        Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI(
                            ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                            ""
                        )
                        Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI(
                            ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                            ""
                        )
                        Auth.AuthMaintenanceActionType.EXIT -> ResultAPI(
                            ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                            ""
                        )
                        Auth.AuthMaintenanceActionType.DONE -> ResultAPI(
                            ResultAPI.Code.AuthUserInBlacklistActionDone,
                            ""
                        )
                        else -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, "")
                    }
                listener.onAuthV4Maintenance(
                    api,
                    null
                )
            }
        })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when isCalledFinish is false, and this happens before
        // the base class handles destroy.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
