/*
 * Ends a conflict-selection sign-in after the blacklist dialog. The maintenance result is passed
 * on with no player, and maintenanceInfo is ignored.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

class SelectConflictMaintenanceListener(
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
): AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.onSignInFinish(result, null, apiName, listener)
    }
}
