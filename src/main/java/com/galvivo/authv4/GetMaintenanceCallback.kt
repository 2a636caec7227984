/*
 * Turns a GetMaintenance reply into a ResultAPI and a list of maintenance entries, then passes
 * both, with the protocol, to the wrapped callback. Entries are parsed only when the result is a
 * success and the reply has a maintenance array. Otherwise the list stays empty.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class GetMaintenanceCallback(private val callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit) : (GetMaintenance) -> Unit {
    override fun invoke(protocol: GetMaintenance) {
        var resultAPI =
            with(AuthV4Network) { protocol.response.toResultAPI() }

        var list = arrayListOf<AuthV4.AuthV4MaintenanceInfo>()
        if (resultAPI.isSuccess) {
            try {
                protocol.response.maintenanceInfoJSONArray?.let { maintenanceArray ->
                    list = with(AuthV4Network) { protocol.response.getMaintenanceInfoList(maintenanceArray) }
                }
            } catch (e: Exception) {
                val log = "ResponseProvisionMaintenance Exception: $e, \n${AuthV4Network.Provision}"
                LoggerImpl.w(log)
                // A parsing failure leaves the list empty and turns the result into a failure with
                // AuthV4InvalidResponseData.
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild Maintenance data: $log"
                )
            }
        }

        callback(resultAPI, protocol, list)
    }
}
