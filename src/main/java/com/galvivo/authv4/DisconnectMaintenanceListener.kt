/*
 * Ends a failed disconnect after the blacklist dialog closes: clears the in-progress flag and
 * reports the dialog's own result to the disconnect listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

class DisconnectMaintenanceListener(
    private val apiName: String,
    private val listener: AuthV4.AuthV4DisconnectListener
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onDisconnectFinish(result, apiName, listener)
    }
}
