/*
 * Implements the HIVE sign-in provider for AuthV4, with every piece of its state kept in the
 * Property store. Login builds a JSON body from app, device, player and stored member-session
 * values, then opens an AuthV4MembershipDialog inside a HiveUiActivity. When the dialog's web view
 * finishes, the result is decided by reading back the HIVE UID, session and member-session keys.
 * Logout clears those same keys and resets the shared myProviderInfo and isLogIn state. The token
 * and profile getters also read from Property, and listeners are reached through toMainThread or
 * mainThreadHandler.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.AuthV4MembershipDialog
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

object AuthV4ProviderHive : AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE)
{

    /**
     * Always returns true, for every call.
     */
    override fun isProvisionalKey(): Boolean
    {
        return true
    }

    override fun login(listener: ProviderLoginListener)
    {
        LoggerImpl.i(AuthV4.TAG, "[Provider HIVE] Login")

        val playerInfo = AuthV4Impl.playerInfo
        var memberToken = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)
        // A missing or blank stored member session is sent as the literal "init" instead, so the
        // member field is never empty; a stored null therefore posts "init".
        if (memberToken.isNullOrBlank()) {
            memberToken = "init"
        }
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val jsonPostData = JSONObject().putCI()
        try
        {
            jsonPostData.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            jsonPostData.put(HiveKeys.KEY_did, did)
            jsonPostData.put(HiveKeys.KEY_sdk_version, "4.16.0.5")
            jsonPostData.put(HiveKeys.KEY_os_version, Android.OSVersion)
            jsonPostData.put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
            jsonPostData.put(HiveKeys.KEY_os, Platform.platform)
            jsonPostData.put(HiveKeys.KEY_device_model, Android.deviceModel)
            jsonPostData.put(HiveKeys.KEY_country, Android.country)
            jsonPostData.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            // When there is no player info, JSONObject.NULL is used because org.json's put drops
            // the key for a Kotlin null, and this keeps player_id present with a JSON null value.
            jsonPostData.put(HiveKeys.KEY_player_id, playerInfo?.playerId ?: JSONObject.NULL)
            jsonPostData.put(HiveKeys.KEY_member, memberToken)

            LoggerImpl.d(
                AuthV4.TAG,
                "[Provider HIVE] Login, post data. \n\n" + jsonPostData.toString(4) + "\n\n"
            )
        } catch (e: Exception)
        {
            val msg = "[Provider HIVE] Login, invalid post data. $e"
            LoggerImpl.w(AuthV4.TAG, msg)

            // A failure while building the body is reported as INVALID_PARAM, and the early return
            // means no activity or dialog is ever launched.
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4HIVEInvalidParam, msg)
            toMainThread(result, listener)
            return
        }
        // The body is serialized once here and captured by the dialog created later in onCreate.
        val postData = jsonPostData.toString()

        val intent = Intent()
        // The dialog is hosted by a freshly launched HiveUiActivity started from the most recent
        // activity, and this lifecycle object forwards that activity's events to the dialog.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle(){
            // Assigned in onCreate and then used by onPause, onResume and onDestroy.
            lateinit var dialog : AuthV4MembershipDialog
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?)
            {
                super.onCreate(activity, savedInstanceState)

                dialog = AuthV4MembershipDialog(
                    activity,
                    postData,
                    object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                        override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                            val logMsg = "[selectLogin] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
                            LoggerImpl.d(AuthV4.TAG, logMsg)

                            // Web view load errors are reported as NETWORK with the error code,
                            // description and URL in the message, and then the host activity is
                            // closed.
                            val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4HIVEResponseError, logMsg)
                            AuthV4ProviderAdapter.toMainThread(result, listener)
                            activity.finish()
                        }

                        override fun onWebViewFinish(scheme: String?) {
                            val uid = Property.INSTANCE.getValue(AuthV4Keys.HIVE_UID)
                            val session = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
                            val member_session = Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)

                            // Success needs all three keys to be non-blank; for example, uid "abc"
                            // with an empty session yields CANCELED.
                            val result = if(uid.isNullOrBlank() || session.isNullOrBlank() || member_session.isNullOrBlank()) {
                                ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4HIVECancel, "Canceled.")
                            } else {
                                // Only on success is the provider user id set to the stored UID
                                // and the provider marked logged in.
                                myProviderInfo.providerUserId = uid
                                isLogIn = true
                                ResultAPI()
                            }

                            AuthV4ProviderAdapter.toMainThread(result, listener)
                            // The host activity is finished on both the success and cancel paths,
                            // after the result has been dispatched.
                            activity.finish()
                        }
                    }
                )

                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // The dialog is dismissed here only when isCalledFinish is false.
                if(isCalledFinish.not()) {
                    dialog.dismiss()
                }

                super.onDestroy(activity)
            }

            override fun onPause(activity: Activity) {
                dialog.onPause()

                super.onPause(activity)
            }

            override fun onResume(activity: Activity) {
                super.onResume(activity)

                dialog.onResume()
            }
        })

    }

    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {}
    
    override fun logout(listener: ProviderLogoutListener)
    {
        LoggerImpl.i(AuthV4.TAG, "[Provider HIVE] logout")

        // Blank strings overwrite the three keys that login checks, and writeProperties then
        // persists the change.
        Property.INSTANCE.setValue(AuthV4Keys.HIVE_UID, "")
        Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, "")
        Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, "")

        Property.INSTANCE.writeProperties()

        myProviderInfo.providerUserId = ""
        isLogIn = false

        // The success callback is posted to mainThreadHandler, so logout returns before the
        // listener runs.
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider HIVE] logout success.")
            val result = ResultAPI()
            toMainThread(result, listener)
        }
    }

    /**
     * The getter reads HIVE_SESSION from Property on every access, while the setter only stores
     * into tokenSet.
     */
    override var userToken: String?
        get() = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
        set(value) { tokenSet = value }
    private var tokenSet: String? = null

    //----------------------------------------------------------------
    // 친구기능 관련 메소드
    override fun getFriends(listener: ProviderFriendsListener)
    {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Hive is not supported provider.")
        // getFriends always answers NOT_SUPPORTED with a null list, posted to the main thread.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "[getFriends] Hive is not supported provider."), null)
        }
    }




    override fun getProfile()
    {
        // Delegates with a null listener.
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?)
    {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")
        // The image and name are taken from Property, with null becoming an empty string, before
        // the base class handles the listener.
        val resProfileImg = Property.INSTANCE.getValue(AuthV4Keys.HIVE_PROFILE_IMG)
        userProfileImage = resProfileImg ?: ""
        val resProfileName = Property.INSTANCE.getValue(AuthV4Keys.HIVE_PROFILE_NAME)
        userName = resProfileName ?: ""
        super.getProfile(listener)
    }
}
