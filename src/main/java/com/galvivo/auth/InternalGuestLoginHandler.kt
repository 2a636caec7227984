/*
 * Turns the server's reply to a guest login into stored session state, the current account and one
 * result for the listener. A failed request and each response errno take separate branches.
 * Success stores the new guest identity and blanks the account one. Errno 10 wipes the stored
 * guest identity and reports an invalid session. Errno 2000 shows a blocking maintenance dialog in
 * a UI activity and reports only when it is dismissed. Any other errno reports a failed server
 * response. Every branch clears the in-progress login flag before it reports.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.Auth.Account
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.AuthMaintenanceActionType
import com.galvivo.Auth.LoginType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl.AuthMaintenanceInfoInternal
import com.galvivo.auth.AuthImpl.currentAccount
import com.galvivo.auth.AuthImpl.isLoginInProgress
import com.galvivo.auth.AuthImpl.loginType
import com.galvivo.auth.AuthImpl.setCurrentAccount
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

/**
 * fApiName and listener are only passed through to AuthImpl's finish and fail calls, so the result
 * reaches the caller of the API that started the login.
 */
internal class InternalGuestLoginHandler(val fApiName: String, val listener: AuthLoginListener) : (GuestLogin)->Unit  {

    override fun invoke(result: GuestLogin) {
        // There are two levels of success here. The outer flag says the request got a reply at
        // all, and the inner response flag says the server accepted the guest login. The final
        // else handles a failure at the outer level.
        if (result.response.result.isSuccess) {
            // This is read before any branch writes properties. It is reused for the Account in
            // the success, invalid-session and blacklist paths.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            if (result.response.isSuccess) {
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, result.response.guestVid)
                // The guest identity is saved with type v1, while the three account fields are
                // blanked, so only the guest session stays stored.
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "v1")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, result.response.guestSessionkey)
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                // All six values are written out in one step after they have been set.
                Property.INSTANCE.writeProperties()
                LoggerImpl.i(Auth.TAG, "[Login] [internalGuestLogin] success")
                // The login type is set to AUTO after a guest login, although the result below is
                // still reported with LoginType.GUEST.
                loginType = LoginType.AUTO
                // The account is built from the response's vid and session key plus the stored
                // did. onLoginFinish below receives it through currentAccount.
                setCurrentAccount(
                    Account(
                        result.response.guestVid,
                        null,
                        did,
                        result.response.guestSessionkey
                    )
                )
                // The flag is cleared before onLoginFinish, so the listener is called with no
                // login marked in progress.
                isLoginInProgress = false
                var resultApi = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[Login] [internalGuestLogin] success")
                // errno 2300 marks a refunded user; the login itself still succeeded
                if (result.response.errno == 2300) {
                    resultApi = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, "[Login] [internalGuestLogin] success")
                }
                AuthImpl.onLoginFinish(resultApi, LoginType.GUEST, currentAccount, null, fApiName, listener)
            } else if (result.response.errno == 10) {
                // For errno 10, the stored guest vid, type and session key are wiped and
                // persisted, so the next attempt starts with no stored guest session.
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                Property.INSTANCE.writeProperties()
                LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] invalid session")
                // This switches to ACCOUNT and keeps the returned vid but passes no session key,
                // so currentAccount holds no guest session.
                loginType = LoginType.ACCOUNT
                setCurrentAccount(Account(result.response.guestVid, null, did, null))
                isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    ResultAPI(
                        ResultAPI.INVALID_SESSION,
                        ResultAPI.Code.AuthInvalidGuestSession,
                        "[Login] [internalGuestLogin] invalid session"
                    ),
                    LoginType.GUEST,
                    currentAccount,
                    null,
                    fApiName,
                    listener
                )
            } else if (result.response.errno == 2000) {
                // For errno 2000, the block message from the response is logged here and reused
                // later as the result message.
                val msg = "[Login] [internalGuestLogin] black list user : " + result.response.block_message
                LoggerImpl.w(Auth.TAG, msg)
                // A block_action of 1 maps to EXIT. A value of 2, or any other value, maps to
                // DONE.
                val actionType: AuthMaintenanceActionType =
                    when(result.response.block_action){
                        1 -> {AuthMaintenanceActionType.EXIT}
                        2 -> {AuthMaintenanceActionType.DONE}
                        else -> {AuthMaintenanceActionType.DONE}
                    }

                // Besides the block texts, button, action type and customer button and link from
                // the response, an empty string and -1 are passed as fixed values.
                val maintenanceInfo = AuthMaintenanceInfoInternal(
                    result.response.block_title,
                    result.response.block_message,
                    result.response.block_html_message,
                    result.response.block_button,
                    actionType,
                    "",
                    -1,
                    result.response.block_customerButton,
                    result.response.block_customerLink)

                val intent = Intent()
                // The UI activity copies the most recent activity's orientation: sensor portrait
                // when that activity is portrait, otherwise sensor landscape.
                intent.putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                // From here on, the branch runs inside the launched activity's lifecycle, so the
                // listener hears nothing until the maintenance dialog is dismissed.
                HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)

                        // The dialog ends in one of two ways. A plain dismiss reports a blacklist
                        // failure through onLoginFinish. A button action reports through
                        // onLoginFail, with a code chosen by that action.
                        dialog = MaintenanceDialog(activity, maintenanceInfo, object : MaintenanceDialog.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface) {
                                // A plain dismiss still installs the guest account from the
                                // response, with its session key, before it reports the failure.
                                loginType = LoginType.AUTO
                                setCurrentAccount(
                                    Account(
                                        result.response.guestVid,
                                        null,
                                        did,
                                        result.response.guestSessionkey
                                    )
                                )
                                isLoginInProgress = false
                                // The activity is finished before the listener is notified.
                                activity.finish()
                                AuthImpl.onLoginFinish(
                                    ResultAPI(
                                        ResultAPI.RESPONSE_FAIL,
                                        ResultAPI.Code.AuthUserInBlacklist,
                                        msg
                                    ), LoginType.GUEST, currentAccount, null, fApiName, listener
                                )
                            }

                            override fun onDismissWithButtonAction(
                                dialog: DialogInterface,
                                buttonAction: AuthMaintenanceActionType
                            ) {
                                // No account is set on this path. Only the flag is cleared and the
                                // activity finished before onLoginFail.
                                isLoginInProgress = false
                                activity.finish()

                                // For example, a button reported as EXIT gives
                                // AuthUserInBlacklistActionExit_DoExit. DONE is the only mapped
                                // action whose code lacks DoExit, and any other action falls to
                                // the default DoExit code.
                                val code = when(buttonAction){
                                    AuthMaintenanceActionType.TIMEOVER -> {
                                        ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit
                                    }
                                    AuthMaintenanceActionType.OPEN_URL -> {
                                        ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit
                                    }
                                    AuthMaintenanceActionType.EXIT -> {

                                        ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit
                                    }
                                    AuthMaintenanceActionType.DONE -> {

                                        ResultAPI.Code.AuthUserInBlacklistActionDone
                                    }
                                    else -> {                                   ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit}
                                }

                                // onLoginFail takes no account, unlike the onLoginFinish calls in
                                // the other branches.
                                AuthImpl.onLoginFail(ResultAPI(code, msg), LoginType.GUEST, fApiName, listener)
                            }
                        })

                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        // The dialog is dismissed only when the activity is destroyed without
                        // isCalledFinish set, so it is not left over a destroyed activity.
                        if (!isCalledFinish) {
                            dialog.dismiss()
                        }
                        super.onDestroy(activity)
                    }

                    // This is assigned in onCreate just before show and read by onDestroy.
                    lateinit var dialog: MaintenanceDialog
                })
            } else {
                // Any errno not handled above lands here and is reported as an unsuccessful server
                // response, with no account.
                LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] guest login developer error.")
                isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthServerResponseNotSuccessful,
                        "[Login] [internalGuestLogin] guest login developer error."
                    ),
                    LoginType.GUEST,
                    null,
                    null,
                    fApiName,
                    listener
                )
            }
        } else {
            // The request itself failed, so no property or account is touched and a network error
            // is reported.
            LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] network error.")
            isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.AuthNetworkErrorGuestLogin,
                    "[Login] [internalGuestLogin] network error."
                ), LoginType.GUEST, null, null, fApiName, listener
            )
        }
    }
}
