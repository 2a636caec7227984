/*
 * Turns the account-selection web view result into a login outcome. A null or blank choice logs
 * out of Hive and, in that logout dialog's callback, reports a canceled login. Any other choice
 * goes to AuthImpl.requestUpdate with the same listener and API name. The hosting activity is
 * finished in both cases.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import org.json.JSONObject

/**
 * 계정 선택 웹뷰 결과 처리
 * 선택값이 없으면 Hive 로그아웃 후 취소로 처리하고, 있으면 업데이트를 요청한다
 */
class LoginCenterSelectListener(
    private val listener: Auth.AuthLoginListener, 
    private val fApiName: String, 
    private val activity: Activity
) : LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener {
    
    override fun onWebViewFinish(select: String?) {
        if (select.isNullOrBlank()) {
            // Posted to the main looper so the logout dialog is created and shown on the UI
            // thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                SocialDialog.logoutHive(HiveActivity.getRecentActivity(), object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        val errorMessage = "[selectLogin] webView select error (canceled)"
                        LoggerImpl.w(Auth.TAG, errorMessage)
                        // The login type goes back to AUTO and the in-progress flag is cleared
                        // before the canceled result, typed GUEST with no user data, reaches the
                        // listener.
                        AuthImpl.loginType = Auth.LoginType.AUTO
                        AuthImpl.isLoginInProgress = false
                        AuthImpl.onLoginFinish(
                            ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthCanceled, errorMessage), 
                            Auth.LoginType.GUEST, null, null, fApiName, listener
                        )
                    }
                }).show()
            }
        } else {
            AuthImpl.requestUpdate(select, listener, fApiName)
        }
        // Runs right away, before the posted logout dialog shows, so that dialog uses whatever
        // HiveActivity.getRecentActivity returns at that later moment.
        activity.finish()
    }
}
