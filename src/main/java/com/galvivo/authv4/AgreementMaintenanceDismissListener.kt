/*
 * Bridges a maintenance dialog back into a suspended coroutine during agreement processing. A
 * plain dismiss continues with the agreement response, while a dismiss through a button reports
 * the maintenance failure and resumes with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AgreementMaintenanceDismissListener(
    private val responseProvisionGetAgreement: GetAgreement.GetAgreementResponse,
    private val cont: CancellableContinuation<Boolean>,
) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // The continuation is handed on, so processAgreement is responsible for resuming it.
        AuthV4Impl.processAgreement(responseProvisionGetAgreement, cont)
    }

    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: Auth.AuthMaintenanceActionType,
    ) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        if (cont.isActive) cont.resume(false)
    }
}
