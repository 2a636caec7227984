/*
 * This object is itself the function that the get_notice request calls with its result. invoke
 * sorts the answer into network failure, server failure, no notice, or a notice. For a notice it
 * builds AuthMaintenanceInfo, including extra buttons, and either reports it at once or launches a
 * HiveUiActivity to host the dialog. Every path ends in report, so the listener always runs later
 * on the main thread, after an API log line.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.activeuser.GetNotice
import com.galvivo.Auth
import com.galvivo.Auth.AuthMaintenanceActionType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * Result of get_notice. Without a notice the listener gets success and null. A notice is handed
 * over as AuthMaintenanceInfo; with isShow (and notice popups on) it is first shown in a
 * MaintenanceDialog, and a button that ends the session becomes its own result code.
 */
internal class CheckMaintenanceCallback(
    private val isShow: Boolean,
    private val fApiName: String,
    private val listener: Auth.AuthMaintenanceListener
) : (GetNotice) -> Unit {

    override fun invoke(getNotice: GetNotice) {
        val response = getNotice.response
        // Transport failures are checked first and reported as NETWORK with the transport's
        // message; info is null on all these early exits.
        if (response.result.isFailure) {
            report(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthNetworkErrorCheckMaintenance, response.result.message), null)
            return
        }
        // A reply that arrived but isn't successful is reported with the server's error text.
        if (!response.isSuccess) {
            report(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthResponseFailCheckMaintenance, response.error), null)
            return
        }
        // Any notice_show other than 1 means no notice and plain success.
        if (response.notice_show != 1) {
            report(ResultAPI(), null)
            return
        }

        val exButtons = ArrayList<Auth.AuthMaintenanceExtraButton>()
        response.button_list?.let { list ->
            for (i in 0 until list.length()) {
                // Entries that aren't JSON objects are skipped, so a list of three with one string
                // in it yields two buttons.
                val button = list.optJSONObject(i) ?: continue
                exButtons.add(
                    Auth.AuthMaintenanceExtraButton(
                        AuthMaintenanceActionType.findValue(button.optInt("action")) ?: AuthMaintenanceActionType.DONE,
                        button.optString("url"),
                        button.optString("button")
                    )
                )
            }
        }
        // The raw response JSON goes in as text as well, so a listener can read fields this class
        // doesn't map.
        val info = Auth.AuthMaintenanceInfo(
            response.notice_title,
            response.notice_message,
            response.notice_button,
            AuthMaintenanceActionType.findValue(response.notice_action) ?: AuthMaintenanceActionType.DONE,
            response.notice_url,
            response.remaining_time,
            exButtons,
            response.contentJSONObject.toString()
        )

        // Nothing is shown when the caller asked not to, or when AuthImpl.showsNoticePopup is
        // false; the info still goes to the listener.
        if (!isShow || !AuthImpl.showsNoticePopup) {
            report(ResultAPI(), info)
            return
        }

        // The dialog is hosted in a fresh HiveUiActivity started from the most recent activity,
        // and is created in that activity's onCreate.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
            lateinit var dialog: MaintenanceDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = MaintenanceDialog(activity, info, object : MaintenanceDialog.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        // The host activity is finished first, then success is reported with the
                        // same info.
                        activity.finish()
                        report(ResultAPI(), info)
                    }

                    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: AuthMaintenanceActionType) {
                        activity.finish()
                        // For example, an EXIT button reports AuthMaintenanceActionExit_DoExit.
                        // DONE is the only action whose code has no _DoExit suffix, and any
                        // unlisted action gets the default exit code.
                        val code = when (buttonAction) {
                            AuthMaintenanceActionType.TIMEOVER -> ResultAPI.Code.AuthMaintenanceTimeover_DoExit
                            AuthMaintenanceActionType.OPEN_URL -> ResultAPI.Code.AuthMaintenanceActionOpenURL_DoExit
                            AuthMaintenanceActionType.EXIT -> ResultAPI.Code.AuthMaintenanceActionExit_DoExit
                            AuthMaintenanceActionType.DONE -> ResultAPI.Code.AuthMaintenanceActionDone
                            else -> ResultAPI.Code.AuthMaintenanceActionDefault_DoExit
                        }
                        // The action code is carried with an empty message.
                        report(ResultAPI(code, ""), info)
                    }
                })
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // When isCalledFinish is false, the dialog is dismissed here so it doesn't outlive
                // its host activity.
                if (!isCalledFinish) {
                    dialog.dismiss()
                }
                super.onDestroy(activity)
            }
        })
    }

    private fun report(result: ResultAPI, info: Auth.AuthMaintenanceInfo?) {
        // The log line and the listener call happen together in one posted task, so the log order
        // matches the order in which results are delivered.
        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
            listener.onAuthMaintenance(result, info)
        }
    }
}
