/*
 * Signs a user in with Apple by opening the authorize page in a web view dialog hosted by a
 * launched UI activity, then trading the returned auth code for a user id and token through the
 * network layer. login builds the URL with getAppleLoginUrl and launches the activity. When the
 * dialog finishes, it hands the code to getTokenWithAuthCode, which stores providerUserId,
 * userToken and isLogIn on success. These three fields are the shared state: login returns early
 * when they are already set, and logout clears them. Profile and friends queries always answer
 * NOT_SUPPORTED on the main thread.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.authv4.AuthV4SignInAppleDialog
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.net.URLEncoder

internal object AuthV4ProviderSignInApple : AuthV4ProviderAdapter(AuthV4.ProviderType.SIGNIN_APPLE) {

    private const val KEY_serviceid = "@serviceid"
    /**
     * Read from the provider JSON only on first access, and the value is copied into
     * myProviderInfo.providerAppId only at that moment. A missing key yields an empty string,
     * which makes getAppleLoginUrl return empty and login fail with an invalid-parameter result.
     */
    private val clientId by lazy {
        providerJsonObject.optString(KEY_serviceid,"").also {
            myProviderInfo.providerAppId = it
        }
    }

    private val SIGN_IN_APPLE_URL = "https://appleid.apple.com/auth/authorize?"
    private val SIGN_IN_APPLE_URL_DEFINED_RESPONSE_TYPE = "code"
    /**
     * The same value is sent in the authorize URL and as the redirect URI of the token exchange
     * started from login, so both requests use one redirect URI.
     */
    internal val SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI = "https://www.withhive.com"
    private val SIGN_IN_APPLE_URL_DEFINED_RESPONSE_MODE = "query"
    private val SIGN_IN_APPLE_URL_DEFINED_NONCE = "xprodse8n21"
    // query parameter names of the authorize URL
    private val CLIENT_ID = "client_id"
    private val NONCE = "nonce"
    private val REDIRECT_URI = "redirect_uri"
    private val RESPONSE_MODE = "response_mode"
    private val RESPONSE_TYPE = "response_type"

    /**
     * Returns an empty string when clientId is empty, and login treats that as a configuration
     * error. Otherwise it joins the fixed parameters with '&'. Only the redirect URI is
     * percent-encoded: its colon and slashes become %3A and %2F, while the other values are
     * appended as they are.
     */
    internal fun getAppleLoginUrl(): String {
        LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] getAppleLoginUrl")
        if(TextUtils.isEmpty(clientId)) {
            LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] getAppleLoginUrl clientId is empty")
            return ""
        }
        var result = ""
        result += SIGN_IN_APPLE_URL
        result += CLIENT_ID+"="+clientId+"&"
        result += NONCE+"="+SIGN_IN_APPLE_URL_DEFINED_NONCE+"&"
        result += REDIRECT_URI+"="+ URLEncoder.encode(SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI,"UTF-8")+"&"
        result += RESPONSE_MODE+"="+ SIGN_IN_APPLE_URL_DEFINED_RESPONSE_MODE+"&"
        result += RESPONSE_TYPE+"="+ SIGN_IN_APPLE_URL_DEFINED_RESPONSE_TYPE
        return result
    }

    /**
     * 발급받은 AuthCode로 Token Api 호출 후 결과값 전달
     */
    internal fun getTokenWithAuthCode(idpType: AuthV4.ProviderType, code : String?, redirectUri : String, callback : (ResultAPI) -> Unit) {
        LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode")
        // A failed getAuthIdpToken and a success that lacks either userId or token both map to
        // RESPONSE_FAIL with AuthV4InvalidResponseData. Only a reply carrying both values writes
        // provider state and reports Code.Success. The callback is invoked once for each reply.
        AuthV4Network.getAuthIdpToken(idpType, code, redirectUri) { result, userId, token ->
            callback.invoke(
                if (result.isSuccess) {
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                        LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to get userId and token")
                        ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data(empty - token, userId")
                    } else {
                        LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, get userId and token")
                        // These three writes are what later let login return success at once
                        // without showing the dialog.
                        myProviderInfo.providerUserId = userId
                        userToken = token
                        isLogIn = true
                        ResultAPI(ResultAPI.SUCCESS, Code.Success, "")
                    }
                }
                else {
                    LoggerImpl.i(AuthV4.TAG, "[AuthV4ProviderSignInApple] getTokenWithAuthCode, fail to do getAuthIdpToken")
                    ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4InvalidResponseData, "getAuthIdpToken invalid response data")
                }
            )
        }
    }

    /**
     * Reports success immediately when a non-blank token is held and isLogIn is set. Otherwise it
     * needs a configured service id before running the web flow. Every outcome reaches the
     * listener through toMainThread.
     */
    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] SignInApple Login")

        if(userToken != null && isLogIn && userToken.orEmpty().isNotBlank()) {
            LoggerImpl.d("[Provider SignInApple] login userToken exist.")
            toMainThread(ResultAPI(), listener)
            return
        }

        val loginUrl = getAppleLoginUrl()
        if(TextUtils.isEmpty(loginUrl)) {
            LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Login, invalid url data.")
            val result = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4HIVEInvalidParam, "[Provider SignInApple] Login, invalid url data.")
            toMainThread(result, listener)
            return
        }

        // The anonymous lifecycle object holds the dialog for the life of the launched activity
        // and forwards pause and resume to it, so the web view follows the activity's state.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent(), object : OnActivityLifecycle() {
            lateinit var dialog : AuthV4SignInAppleDialog
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                // The URL is built again here, but both calls read the same cached clientId, so it
                // equals loginUrl.
                dialog = AuthV4SignInAppleDialog(activity, getAppleLoginUrl(), object: AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                        val msg = "[Provider SignInApple] webView Error : " +
                                "errorCode : $errorCode " +
                                "decsription : $description " +
                                "failingURL : $failingUrl"
                        LoggerImpl.d(AuthV4.TAG, msg)
                        // A page load error ends the flow with a NETWORK result and closes the
                        // host activity.
                        val result = ResultAPI(ResultAPI.NETWORK, Code.AuthV4AppleResponseError, msg)
                        toMainThread(result, listener)
                        activity.finish()
                    }

                    override fun onWebViewFinish(scheme: String?) {
                        // A non-empty value from the dialog is the auth code and starts the token
                        // exchange. The activity is closed right away, and the exchange result
                        // still reaches the listener when it arrives. A null or empty value is
                        // reported as a user cancel.
                        if (!TextUtils.isEmpty(scheme)) {
                            getTokenWithAuthCode(idpType, scheme, SIGN_IN_APPLE_URL_DEFINED_REDIRECT_URI) {
                                LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] Login, receive auth code")
                                toMainThread(it, listener)
                            }
                            activity.finish()
                        }
                        else {
                            LoggerImpl.i(AuthV4.TAG, "[Provider SignInApple] Login, fail to receive auth code")
                            toMainThread(ResultAPI(ResultAPI.CANCELED, Code.AuthV4AppleCancel, ""), listener)
                            activity.finish()
                        }
                    }
                })
                dialog.show()
            }
            override fun onPause(activity: Activity) {
                dialog.onPause()
                super.onPause(activity)
            }

            override fun onResume(activity: Activity) {
                super.onResume(activity)
                dialog.onResume()
            }


            override fun onDestroy(activity: Activity) {
                // Dismisses the dialog only when isCalledFinish is false, that is, when the
                // activity is destroyed without finish having been called.
                if(!isCalledFinish)
                    dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    /**
     * Clears the same three fields that login checks, then posts the success through the main
     * handler.
     */
    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] Logout")
        userToken = null
        myProviderInfo.providerUserId = ""
        isLogIn = false
        mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider SignInApple] logout success.")
            toMainThread(ResultAPI(), listener)
        }
    }

    override fun isProvisionalKey(): Boolean {
        return true
    }

    /**
     * Delegates with a null listener, so the NOT_SUPPORTED result is built but reaches no one.
     */
    override fun getProfile() {
        return getProfile(null)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetFriends - not supported provider.")
        // The refusal is posted to the main handler, so the listener runs later on the main thread
        // rather than inside this call.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetFriends - not supported provider."
                ), null
            )
        }

    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w(AuthV4.TAG, "[Provider SignInApple] GetProfile - not supported provider.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    Code.AuthV4NotSupportedProviderType,
                    "[Provider SignInApple] GetProfile - not supported provider."
                )
            )
        }

    }
    /**
     * The removal flag is ignored, so both logout overloads behave the same.
     */
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(listener)
    }
}
