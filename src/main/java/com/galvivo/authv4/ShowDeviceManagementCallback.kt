/*
 * Logs the device-management result and passes it unchanged to the listener, on whatever thread
 * calls invoke.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class ShowDeviceManagementCallback(
    private val listener: AuthV4.AuthV4ShowDeviceManagementListener
): Function1<ResultAPI, Unit> {

    override fun invoke(resultApi: ResultAPI) {
        LoggerImpl.i("[showDeviceManagement] show: $resultApi")
        listener.onAuthV4ShowDeviceManagement(resultApi)
    }
}
