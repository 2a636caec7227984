/*
 * Turns a blacklist check result into a single maintenance-listener call, posted to the main
 * looper. A failed request is reported as a network error with no info. A success without
 * maintenance info passes the result through with null. A success with info wraps it in a one-item
 * list. When isShow is set, the blacklist dialog is shown first, and the dialog's result is
 * reported instead of the original one.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class CheckBlacklistCallback(
    private val isShow: Boolean,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val fApiName: String,
) : (ResultAPI, Blacklist, AuthV4MaintenanceInfo?) -> Unit {
    override fun invoke(
        result: ResultAPI,
        blacklist: Blacklist,
        field: AuthV4MaintenanceInfo?,
    ) {
        // The original failure is replaced, so the listener gets the network error code with an
        // empty message, not the request's own message.
        if (result.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                listener.onAuthV4Maintenance(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, ""), null)
            }
        } else {
            if (field != null) {
                val list = ArrayList<AuthV4MaintenanceInfo>()
                list.add(field)
                // With isShow false, the dialog is skipped and the original success result is
                // delivered straight away with the one-item list.
                if (isShow) {
                    with(AuthV4Network) { blacklist.response.showBlacklistDialog(
                        result,
                        object : AuthV4.AuthV4MaintenanceListener {
                            override fun onAuthV4Maintenance(
                                fResult: ResultAPI,
                                fField: ArrayList<AuthV4MaintenanceInfo>?,
                            ) {
                                AuthV4Impl.mainLooperHandler.post {
                                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, fResult.toString())
                                    // Whatever list the dialog passes back is ignored, and the
                                    // listener receives the one-item list built from field.
                                    listener.onAuthV4Maintenance(fResult, list)
                                }
                            }
                        }) }
                } else {
                    AuthV4Impl.mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                        listener.onAuthV4Maintenance(result, list)
                    }
                }
            } else {
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                    listener.onAuthV4Maintenance(result, null)
                }
            }
        }
    }
}
