/*
 * Runs the account-login step inside a UI activity. When the activity is created, it shows the
 * Hive login dialog, and the dialog's result decides what follows. On success it starts a
 * LoginCenter login request, whose reply InternalAccountLoginSuccess handles. Otherwise it clears
 * the in-progress flag and reports a cancelled account login, with no account, to the listener.
 * Either way the activity is finished once the dialog reports back.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.Auth.AuthLoginListener
import com.galvivo.Auth.LoginType
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl.isLoginInProgress
import com.galvivo.auth.AuthImpl.onLoginFinish
import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

class InternalAccountLoginLifecycle(val fApiName: String, val listener: AuthLoginListener) : OnActivityLifecycle() {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        socialDialog = SocialDialog.loginHive(activity, object: SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(loginHiveResult: ResultAPI, jsonData: JSONObject?) {
                if (loginHiveResult.isSuccess) {
                    AuthNetwork.LoginCenter.login().request(InternalAccountLoginSuccess(fApiName, listener))
                } else {
                    val msg = "[Login] [internalAccountLogin] Hive Login canceled : " +  loginHiveResult
                    LoggerImpl.w(Auth.TAG, msg)

                    isLoginInProgress = false
                    onLoginFinish(
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.AuthHIVESocialLoginCancelled,
                            msg
                        ), LoginType.ACCOUNT, null, null, fApiName, listener
                    )
                }
                // This runs after both branches, so the activity closes as soon as the dialog
                // answers, before the login request returns.
                activity.finish()
            }
        })
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            // The dialog is dismissed only when the activity is destroyed without isCalledFinish
            // set, so it is not left showing over a destroyed activity.
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }

    /**
     * This is assigned in onCreate before show. onDestroy reads it, so it must not be reached
     * before onCreate has run.
     */
    lateinit var socialDialog: SocialDialog
}
