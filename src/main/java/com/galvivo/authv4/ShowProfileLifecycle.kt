/*
 * Shows a player's profile page in a web view dialog hosted by an activity lifecycle, and reports
 * the outcome to an AuthV4ShowProfileListener. onCreate builds and shows the dialog. The dialog's
 * listener turns a load error into a network failure result, and turns a close into either a
 * profile refresh for the signed-in player or a plain success. Each outcome is reported, then the
 * activity is finished, and onDestroy dismisses the dialog only when finish was not called.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

internal class ShowProfileLifecycle(private val targetPlayerId: Long,
                                    private val postData:String,
                                    private val playerInfo: AuthV4.PlayerInfo,
                                    private val fApiName:String,
                                    private val listener: AuthV4.AuthV4ShowProfileListener) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate and read in onDestroy, so onCreate must run first or Kotlin throws on
     * the uninitialized lateinit.
     */
    lateinit var dialog:AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AuthV4WebViewDialog(
            activity,
            "${UrlManager.ProfileWeb.view}/${targetPlayerId}",
            postData,
            "",
            "",
            AuthV4WebViewDialog.CloseButtonType.TYPE_THEME,
            object: AuthV4WebViewDialog.AuthV4WebViewDialogListener{
                override fun onReceivedError(i:Int, s: String?, url: String?) {
                    val logMessage = "[showProfile] webView Error : errorCode : $i decsription : $s failingURL : $url"
                    LoggerImpl.let {
                        it.dL(AuthV4.TAG, logMessage)
                        it.dR(AuthV4.TAG, "[showProfile] webView Error : errorCode : $i decsription : $s failingURL")
                    }

                    val fResult = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, logMessage)
                    // Posting means the listener runs later on the handler's looper, after
                    // activity.finish() below has already been called.
                    AuthV4Impl.mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, fResult.toString())
                        listener.onAuthV4ShowProfile(fResult)
                    }
                    // Finishing here means onDestroy sees isCalledFinish and does not dismiss
                    // the dialog a second time.
                    activity.finish()
                }

                override fun onWebViewFinish(s:String?) {
                    val logMessage = "[showProfile] webView finish: $s"
                    LoggerImpl.d(AuthV4.TAG, logMessage)

                    // For the player's own profile, that single id is fetched again and
                    // ProfileGetListener reports to the caller. For example, with playerId 42 and
                    // target 42 the list [42] is fetched, while target 7 reports success directly.
                    if(playerInfo.playerId == targetPlayerId){
                        val arrPlayer = ArrayList<Long>().also { it.add(targetPlayerId) }
                        AuthV4Impl.getProfile(arrPlayer, ProfileGetListener(logMessage, fApiName, listener))
                    }else{
                        val fResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMessage)
                        AuthV4Impl.mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, fResult.toString())
                            listener.onAuthV4ShowProfile(fResult)
                        }
                    }
                    activity.finish()
                }
            })
        dialog.show()
    }

    override fun onDestroy(activity: Activity){
        if(!isCalledFinish){
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
