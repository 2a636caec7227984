/*
 * Hosts a social login dialog inside a helper activity and turns its outcome into one callback on
 * the given listener. onCreate picks the dialog by login type, attaches any extra post data and
 * shows it. The dialog's callback tags the result JSON with a type, builds the reply with
 * SocialHiveImpl.getSocialDialogResultJson, reports it, clears SocialHiveImpl.isAuthHubInProgress
 * and finishes the activity. onDestroy clears the same flag and, when isCalledFinish is false,
 * reports a user-cancel result instead.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class AuthHubActivityLifecycle constructor(
    private val loginType: SocialHiveImpl.AuthLoginWebviewType,
    private val jsonData: JSONObject?,
    private val listener: SocialHive.ShowPeppermintDialogListener
) : OnActivityLifecycle() {
    /**
     * Assigned in both branches of onCreate before it is used; onDestroy never reads it.
     */
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // Only PGS gets the PGS login dialog; every other login type falls through to the Hive
        // login dialog.
        when (loginType) {
            SocialHiveImpl.AuthLoginWebviewType.PGS -> {
                socialDialog =
                    SocialDialog.loginPGS(activity, SocialHive.ShowHiveDialogDataListener { result, jsonData ->
                        val callbackData = jsonData?.apply {
                            put("type", "pgs/signup")
                        } ?: JSONObject().apply {
                            try {
                                put("type", "pgs/signup")
                            } catch (e: Exception) {
                                LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(PGS) exception : $e")
                            }
                        }
                        val socialResultJsonData =
                            SocialHiveImpl.getSocialDialogResultJson(result, callbackData)
                        listener.onPeppermintDialog(result, socialResultJsonData)
                        SocialHiveImpl.isAuthHubInProgress = false
                        activity.finish()
                    })
            }

            else -> {
                // The opaque black theme is the default; when SocialHiveImpl.isClear is true the
                // translucent theme is used, and the same flag is passed to the dialog.
                var theme = android.R.style.Theme_Black_NoTitleBar
                if (SocialHiveImpl.isClear) {
                    LoggerImpl.i("authHub, socialDialog, theme change to Theme_Translucent_NoTitleBar_Fullscreen")
                    theme = android.R.style.Theme_Translucent_NoTitleBar
                }

                socialDialog = SocialDialog.loginHive(
                    activity, theme, SocialHiveImpl.isClear
                ) { result, jsonData ->
                    val callbackData =
                        jsonData?.apply {
                            put("type", "auth")
                        } ?: JSONObject().apply {
                            try {
                                put("type", "auth")
                            } catch (e: Exception) {
                                LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) exception : $e")
                            }
                        }
                    val socialResultJsonData =
                        SocialHiveImpl.getSocialDialogResultJson(result, callbackData)
                    listener.onPeppermintDialog(result, socialResultJsonData)
                    SocialHiveImpl.isAuthHubInProgress = false
                    activity.finish()
                }
            }
        }

        // Extra post data is attached before show() and is skipped when the constructor's jsonData
        // is null.
        jsonData?.let { socialDialog.setAdditionalPostData(it) }
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        val callbackData = JSONObject().apply {
            try {
                put("type", "auth")
            } catch (e: Exception) {
                LoggerImpl.i("authHub, socialDialog onShowHiveDialogWithData(HIVE) onDestroy exception : $e")
            }
        }
        // Cleared here as well as in the dialog callbacks, so the flag is reset even when the
        // activity is destroyed without a dialog result.
        SocialHiveImpl.isAuthHubInProgress = false

        val result =
            ResultAPI(
                ResultAPI.CANCELED,
                ResultAPI.Code.SocialHIVESocialDialogClosed,
                "User Cancel"
            )

        // The CANCELED result with SocialHIVESocialDialogClosed is sent only when isCalledFinish
        // is false; otherwise onDestroy reports nothing to the listener.
        if (!isCalledFinish) {
            val socialResultJsonData =
                SocialHiveImpl.getSocialDialogResultJson(result, callbackData)
            listener.onPeppermintDialog(result, socialResultJsonData)
        }

        super.onDestroy(activity)
    }
}
