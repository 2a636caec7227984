/*
 * Shows a policy agreement web page before sign-in continues, when the policy response asks for
 * one; otherwise it hands control straight back through callback. The user id is put into a JSON
 * object and posted to the policy URL. The page runs inside a web view dialog hosted by a newly
 * launched UI activity. Either a web view error or the page finishing invokes callback and then
 * finishes that activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class CheckGdprAgreementCallback(
    private val callback: () -> Unit,
) : (ResultAPI, GetPolicy) -> Unit {

    override fun invoke(
        result: ResultAPI,
        getPolicy: GetPolicy
    ) {
        // All three must hold: a successful request, the policy flag set, and a URL that is
        // neither empty nor whitespace only; otherwise nothing is shown and sign-in continues.
        if (result.isSuccess && getPolicy.response.isPolicy && !getPolicy.response.url.isBlank()) {
            val jsonObject = JSONObject().putCI()
            try {
                jsonObject.put(HiveKeys.KEY_uid, getPolicy.response.idpUserId)
            } catch (e:Exception) {
                LoggerImpl.w(AuthV4.TAG, "[signIn] invalid post data. $e")
                callback.invoke()
                return
            }
            val postData = jsonObject.toString()

            HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
                // Assigned in onCreate and read in onDestroy, so onDestroy relies on onCreate
                // having run first.
                lateinit var dialog: AuthV4WebViewDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    dialog = AuthV4WebViewDialog(activity, getPolicy.response.url, postData, null, null,
                        AuthV4WebViewDialog.CloseButtonType.TYPE_THEME, object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                                LoggerImpl.dL(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription "+
                                        ": $description failingURL : $failingUrl")
                                LoggerImpl.dR(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription "+
                                        ": $description")
                                callback.invoke()
                                activity.finish()
                            }

                            override fun onWebViewFinish(select: String?) {
                                LoggerImpl.d(AuthV4.TAG, "signIn scheme: $select")
                                callback.invoke()
                                activity.finish()
                            }
                        })
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // The dialog is dismissed here only when isCalledFinish is false, so a
                    // destruction not reached through finish still closes it along with its
                    // activity.
                    if (!isCalledFinish) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
        } else {
            callback.invoke()
        }
    }
}
