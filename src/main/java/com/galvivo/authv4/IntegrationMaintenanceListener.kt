/*
 * Resumes a suspended coroutine from a maintenance dialog. It resumes with true on a plain
 * dismiss, and with false after reporting the failure when the dialog closes through a button.
 * Each resume is guarded by isActive.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class IntegrationMaintenanceListener(private val cont: CancellableContinuation<Boolean>) :
    MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (cont.isActive) {
            cont.resume(true)
        }
    }

    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: Auth.AuthMaintenanceActionType,
    ) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        if (cont.isActive) cont.resume(false)
    }
}
