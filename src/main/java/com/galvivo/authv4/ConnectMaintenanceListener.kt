/*
 * Ends a connect after the blacklist dialog from ConnectAction closes: clears the in-progress flag
 * and reports the dialog's own result, with the stored conflict player and api name, to the
 * connect listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

class ConnectMaintenanceListener(
    private val conflictPlayerInfo: AuthV4.PlayerInfo?,
    private val apiName: String,
    private val listener: AuthV4.AuthV4ConnectListener
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(result, conflictPlayerInfo, apiName, listener)
    }
}
