/*
 * Completes a logout after the server's logout request returns. The stored guest and account
 * identity is cleared and persisted first, whatever the reply holds. If the current account has no
 * uid, or a blank one, the logout finishes at once. Otherwise a Hive logout dialog is shown in a
 * UI activity, and the logout finishes when that dialog reports back. Finishing clears the current
 * account, sets the login type to ACCOUNT and reports success to the listener.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.logincenter.Logout
import com.galvivo.Auth.AuthLogoutListener
import com.galvivo.Auth.LoginType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl.currentAccount
import com.galvivo.auth.AuthImpl.loginType
import com.galvivo.auth.AuthImpl.onLogoutFinish
import com.galvivo.auth.AuthImpl.setCurrentAccount
import com.galvivo.base.Property
import com.galvivo.social.SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

///////////////////////////////////////////////////////////////////////////
// logout
///////////////////////////////////////////////////////////////////////////

internal class LogoutHandler(val fApiName: String, val listener: AuthLogoutListener) : (Logout) -> Unit {

    override fun invoke(logout: Logout) {
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
        Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
        Property.INSTANCE.writeProperties()

        // Both paths share this local function, so the account reset and the success report are
        // written once and run once per path.
        fun finishLogout() {
            setCurrentAccount(null)
            loginType = LoginType.ACCOUNT
            onLogoutFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[logout] success"), fApiName, listener)
        }

        // The uid is read after the properties are cleared but before setCurrentAccount(null), so
        // it still reflects the account being logged out.
        val uid = currentAccount?.uid
        if (uid == null || uid.isBlank()) {
            finishLogout()
            return
        }

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                socialDialog = SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(logoutHiveResult: ResultAPI, jsonData: JSONObject?) {
                        // This runs for any dialog result, so the logout is reported as successful
                        // whatever the dialog returned. The activity is finished afterwards.
                        finishLogout()
                        activity.finish()
                    }
                })
                socialDialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // The dialog is dismissed only when the activity is destroyed without
                // isCalledFinish set.
                if (!isCalledFinish) {
                    socialDialog.dismiss()
                }
                super.onDestroy(activity)
            }

            // This is assigned in onCreate before show and read by onDestroy.
            lateinit var socialDialog: SocialDialog
        })
    }
}
