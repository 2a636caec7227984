/*
 * Turns a maintenance check result into one listener call on the main looper, optionally after a
 * maintenance dialog. A funnel event is recorded first for every response. A dialog is shown only
 * for a successful check with isShow set and at least one maintenance entry; it is built by
 * AuthV4Impl.createMaintenanceRunnable. When the dialog is dismissed, the listener receives either
 * the original result or a code chosen by the button pressed. All other cases pass result and
 * field through unchanged.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth.AuthMaintenanceActionType
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.MaintenanceDialog
import com.prilerex.hiveprotocol.provision.GetMaintenance

internal class CheckMaintenanceCallback(
    private val isShow: Boolean,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4MaintenanceListener
): (ResultAPI, GetMaintenance, ArrayList<AuthV4MaintenanceInfo>) -> Unit {
    override fun invoke(result: ResultAPI, getMaintenance: GetMaintenance, field: ArrayList<AuthV4MaintenanceInfo>) {
        // Recorded before the result is inspected, so failed checks are counted too.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SERVER_MAINTENANCE_POPUP)
        if (result.isSuccess) { // 예상 시나리오
            // An empty field means there is nothing to display even when isShow is true, so the
            // result goes straight to the listener.
            if (isShow && field.isNotEmpty()) {
                AuthV4Impl.mainLooperHandler.post(AuthV4Impl.createMaintenanceRunnable(0, field, object :
                        MaintenanceDialog.OnDismissListener {
                    // A dismissal without a button action keeps the original success result.
                    override fun onDismiss(dialog: DialogInterface) {
                        AuthV4Impl.mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                            listener.onAuthV4Maintenance(result, field)
                        }
                    }

                    override fun onDismissWithButtonAction(
                        dialog: DialogInterface,
                        buttonAction: AuthMaintenanceActionType
                    ) {
                        AuthV4Impl.mainLooperHandler.post {
                            // Maps the pressed button to a result code. For example, EXIT yields
                            // AuthV4MaintenanceActionExit_DoExit, and any value not listed falls
                            // back to AuthV4MaintenanceActionDefault_DoExit. Of the listed cases,
                            // only DONE gets a code without the DoExit suffix.
                            val fResult = when (buttonAction) {
                                AuthMaintenanceActionType.TIMEOVER -> ResultAPI(
                                    ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit,
                                    ""
                                )
                                AuthMaintenanceActionType.OPEN_URL -> ResultAPI(
                                    ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit,
                                    ""
                                )
                                AuthMaintenanceActionType.EXIT -> ResultAPI(
                                    ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit,
                                    ""
                                )
                                AuthMaintenanceActionType.DONE -> ResultAPI(
                                    ResultAPI.Code.AuthV4MaintenanceActionDone,
                                    ""
                                )

                                else -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
                            }
                            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, fResult.toString())
                            listener.onAuthV4Maintenance(fResult, field)
                        }
                    }
                }))
            } else {
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                    listener.onAuthV4Maintenance(result, field)
                }
            }
        } else {
            // A failed check still passes field along as the caller supplied it.
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                listener.onAuthV4Maintenance(result, field)
            }
        }
    }
}
