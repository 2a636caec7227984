/*
 * Turns a maintenance dialog's outcome into a Boolean for a suspended coroutine. A plain dismiss
 * resumes it with true; a button dismiss reports the failure first and then resumes with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class BlockedCountryMaintenanceListener(private val cont: kotlinx.coroutines.CancellableContinuation<Boolean>) :
    MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (cont.isActive) {
            // Resuming only while active avoids resuming a cancelled or already resumed
            // continuation.
            if (cont.isActive) cont.resume(true)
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
