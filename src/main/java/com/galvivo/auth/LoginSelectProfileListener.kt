/*
 * Builds the post data for the account-selection page once Hive profiles arrive, then opens that
 * page in a UI activity. The JSON holds the app id, the current vid data as guest_account, and the
 * used vid data as official_account together with the first profile's identifier as userid. A JSON
 * failure or a missing selection url ends the login through AuthImpl.onLoginFinish with an
 * INVALID_PARAM result after clearing the in-progress flag.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import org.json.JSONObject

class LoginSelectProfileListener(
    private val currentVidData: Map<String, Any?>,
    private val usedVidData: Map<String, Any?>,
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : SocialHive.ProfileListener {
    
    override fun onProfile(hiveProfileResult: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
        if (hiveProfileResult.isFailure) {
            ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.AuthNetworkErrorShowLoginSelection, "")
        }
        // Only the first profile counts; a null or empty list leaves userId null, and org.json put
        // with a null value then leaves no userid key.
        val userId = if (profileList != null && profileList.size > 0) 
            profileList[0].identifier 
        else 
            null
            
        val root = JSONObject()
        try {
            // Each mapToJSON result is cast to JSONObject; a failed cast or put lands in the catch
            // below and ends the login as ACCOUNT type.
            val guestAccount = Android.mapToJSON(currentVidData) as JSONObject
            val officialAccount = (Android.mapToJSON(usedVidData) as JSONObject).apply {
                put("userid", userId)
            }
            root.put("ui_ver", 1)
            root.put("appid", ConfigurationImpl.appId)
            root.put("guest_account", guestAccount)
            root.put("official_account", officialAccount)
        } catch (e: Exception) {
            val errorMessage = "[selectLogin] invalid post data"
            AuthImpl.isLoginInProgress = false
            LoggerImpl.w(Auth.TAG, errorMessage)
            AuthImpl.onLoginFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthJsonException, errorMessage), 
                Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
            // Returning here stops the flow, so no selection page opens with partial data.
            return
        }
        
        val postData = root.toString()
        // The url is read from AuthImpl.recentSelectAccountUrl, so it stays null until a login has
        // stored it, which the error message below tells callers.
        val selectAccountUrl = AuthImpl.recentSelectAccountUrl
        if (selectAccountUrl != null) {
            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(), 
                LoginCenterSelectLifecycle(selectAccountUrl, postData, listener, fApiName)
            )
        } else {
            val errorMessage = "[selectLogin] select web url is empty. Please try login first"
            AuthImpl.isLoginInProgress = false
            LoggerImpl.w(Auth.TAG, errorMessage)
            AuthImpl.onLoginFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidSelectedAccountURL, errorMessage),
                Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
        }
    }
}
