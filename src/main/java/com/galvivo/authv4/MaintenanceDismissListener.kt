/*
 * Chains maintenance dialogs one at a time: each dismissal finishes the dialog's activity, then
 * either posts the dialog for the next entry to the main looper or, after the last entry, hands
 * the dismissal to the outer listener.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.auth.MaintenanceDialog
import java.util.ArrayList

internal class MaintenanceDismissListener(
    private val activity: Activity,
    private val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
    private val index: Int,
    private val listener: MaintenanceDialog.OnDismissListener,
) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Activity 종료 처리
        activity.finish()

        // Example: with three entries, index 0 and 1 post the next dialog while index 2 forwards;
        // a button action always forwards at once, skipping later entries.
        if (maintenanceInfoList.size > index + 1) {
            // 다음 공지사항 팝업
            AuthV4Impl.mainLooperHandler.post(AuthV4Impl.createMaintenanceRunnable(index + 1, maintenanceInfoList, listener))

        } else {
            listener.onDismiss(dialog)
        }
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
        // Activity 종료 처리
        activity.finish()
        listener.onDismissWithButtonAction(dialog,buttonAction)
    }
}
