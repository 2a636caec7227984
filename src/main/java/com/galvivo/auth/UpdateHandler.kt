/*
 * Turns the reply to an account update request into a login result. A successful response swaps
 * the stored guest identity for the account one, sets the current account and reports success.
 * Error number 2000 shows a blocking maintenance dialog in a UI activity and reports only after
 * that dialog closes. Other failures report an error with no account. Each path that reports a
 * result clears AuthImpl.isLoginInProgress before doing so.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.prilerex.hiveprotocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

/**
 *  requestUpdate 응답 이후 액션을 처리하는 핸들러.
 *  블랙리스트 유저인 경우 점검 다이얼로그를 띄운다.
 *
 */
internal class UpdateHandler(
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener) : Function1<Update, Unit> {
    
    override fun invoke(it: Update) {
        // The transport result is checked first, and the response's own isSuccess then decides
        // between account login and the failure branches below.
        if(it.response.result.isSuccess) {
            // Read up front and reused by both the success path and the dialog's dismiss callback
            // to build the Account.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            val uid = Property.INSTANCE.getValue(SocialKeys.UID, "uid")
            
            if (it.response.isSuccess) {
                // Clears the guest vid, type and session key so only the account identity stays
                // stored, and the account vid type is fixed to "v1".
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                
                //set account id
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, it.response.accountVid)
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, it.response.accountSessionkey)
                
                // IsAuthorized 설정: 로그인 성공처리
                Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                
                // One write persists all values set above, including IS_AUTHORIZED.
                Property.INSTANCE.writeProperties()
                
                LoggerImpl.i(Auth.TAG, "[selectLogin] success.")
                val loginType = Auth.LoginType.ACCOUNT
                // AuthImpl.loginType becomes AUTO while the result reports ACCOUNT, the same
                // pairing used on the failure paths.
                AuthImpl.loginType = Auth.LoginType.AUTO
                val account = Auth.Account(it.response.accountVid,
                        uid,
                        did,
                        it.response.accountSessionkey)
                
                AuthImpl.setCurrentAccount(account)
                
                // Cleared before the listener is called, as on the other paths here.
                AuthImpl.isLoginInProgress = false
                
                var result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[selectLogin] success.")
                
                // Error number 2300 on a successful response keeps SUCCESS but swaps the code to
                // RefundUser.
                if (it.response.errno == 2300) {
                    result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, "[selectLogin] success.")
                }
                AuthImpl.onLoginFinish(result, loginType, AuthImpl.currentAccount, null, fApiName, listener)
            } else {
                
                // 1. 블록리스트 계정이용 제한 : 로그인 프로세스 중단
                if (it.response.errno == 2000) {
                    // Error number 2000 marks a blacklisted user, and this message, including
                    // block_message, becomes the text of every result reported from the dialog.
                    val logMsg = "[Login] [selectLogin] black list user : ${it.response.block_message}"
                    LoggerImpl.w(Auth.TAG, logMsg)

                    val block_action = it.response.block_action
                    
                    // block_action 1 maps to EXIT, while 2 and any other value, such as 0, fall
                    // back to DONE.
                    val authMaintenanceAction = when(block_action) {
                        1 -> Auth.AuthMaintenanceActionType.EXIT
                        2 -> Auth.AuthMaintenanceActionType.DONE
                        else -> Auth.AuthMaintenanceActionType.DONE
                    }
                    
                    val authMaintenanceInfo = AuthImpl.AuthMaintenanceInfoInternal(
                            it.response.block_title,
                            it.response.block_message,
                            it.response.block_html_message,
                            it.response.block_button,
                            authMaintenanceAction,
                            "",
                            -1,
                            it.response.block_customerButton,
                            it.response.block_customerLink)
                    
                    val intent = Intent()
                    // The UI activity takes the orientation of the most recent activity: sensor
                    // portrait if that activity is portrait, otherwise sensor landscape.
                    intent.putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    
                    // No result is reported here, because the listener hears only once the
                    // maintenance dialog calls one of its two dismiss callbacks.
                    HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                        // Assigned in onCreate, so onDestroy below depends on onCreate having run.
                        lateinit var dialog: MaintenanceDialog; override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)
                            
                            dialog = MaintenanceDialog(activity, authMaintenanceInfo, object : MaintenanceDialog.OnDismissListener {
                                // A plain dismissal still records the blocked account as current
                                // and sets loginType to AUTO, then reports RESPONSE_FAIL with
                                // AuthUserInBlacklist through onLoginFinish.
                                override fun onDismiss(dialog: DialogInterface) {
                                    val loginType = Auth.LoginType.ACCOUNT
                                    AuthImpl.loginType = Auth.LoginType.AUTO
                                    val account = Auth.Account(it.response.accountVid,
                                            uid,
                                            did,
                                            it.response.accountSessionkey)
                                    
                                    AuthImpl.setCurrentAccount(account)
                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()
                                    AuthImpl.onLoginFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthUserInBlacklist, logMsg), loginType, AuthImpl.currentAccount, null, fApiName, listener)
                                }
                                
                                // A button dismissal sets no account, and the chosen action picks
                                // the code; for example EXIT gives
                                // AuthUserInBlacklistActionExit_DoExit and DONE gives
                                // AuthUserInBlacklistActionDone. The result then goes through
                                // onLoginFail.
                                override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()
                                    
                                    val result = when (buttonAction) {
                                        Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit, logMsg)
                                        Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit, logMsg)
                                        Auth.AuthMaintenanceActionType.EXIT -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit, logMsg)
                                        Auth.AuthMaintenanceActionType.DONE -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDone, logMsg)
                                        else -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, logMsg)
                                    }
                                    AuthImpl.onLoginFail(result, Auth.LoginType.ACCOUNT, fApiName, listener)
                                }
                            })
                            
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // Dismisses the dialog only while the base class's isCalledFinish flag
                            // is false.
                            if(!isCalledFinish) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    })
                } else {
                    // The server answered but neither succeeded nor returned 2000, so
                    // AuthServerResponseNotSuccessful is reported with no account.
                    LoggerImpl.i(Auth.TAG, "[selectLogin] UpdateUser error.")
                    AuthImpl.loginType = Auth.LoginType.AUTO
                    AuthImpl.isLoginInProgress = false
                    val loginType = Auth.LoginType.ACCOUNT

                    AuthImpl.onLoginFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthServerResponseNotSuccessful, "[selectLogin] UpdateUser error."), loginType, null, null, fApiName, listener)
                }
            }
        } else {
            // Transport failure: the log text embeds the response's result and also serves as the
            // message of the NETWORK result.
            val result = "[selectLogin] UpdateUser network error : ${it.response.result}"
            LoggerImpl.i(Auth.TAG, result)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.isLoginInProgress = false
            val loginType = Auth.LoginType.ACCOUNT
            AuthImpl.onLoginFinish(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthNetworkErrorRequestUpdate, result), loginType, null, null, fApiName, listener)
        }
    }
}
