/*
 * Turns the outcome of the sign-in web view into either a provider sign-in or a finished result. A
 * load error ends sign-in with a network result, and a blank selection ends it as canceled.
 * Otherwise the selection is parsed as a URI: its idp query parameter picks the provider and its t
 * parameter is passed on as the token. Both callbacks end by finishing the activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class SignInWebViewListener constructor(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener,
    private val activity: Activity
) : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        // The full message, including failingUrl, goes to dL, while dR gets a version without the
        // URL.
        val errorMessage = "[showSignIn] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, errorMessage)
        LoggerImpl.dR(AuthV4.TAG, "[showSignIn] webView Error : errorCode : $errorCode decsription : $description")
        val resultApi = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, errorMessage)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
        AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        LoggerImpl.d(AuthV4.TAG, "showSignIn scheme: $select")
        if (select.isNullOrBlank()) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] webView select error (canceled)")
            val resultApi = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "[showSignIn] webView select error (canceled)")
            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
        } else {
            try {
                val uri: Uri = Uri.parse(select)
                val idp: String? = uri.getQueryParameter("idp")
                // A missing idp and an unknown provider name both throw inside the try, so both
                // end in the catch below as a not-supported failure.
                if (idp === null) {
                    throw Exception("idp is null")
                } else {
                    // If t is absent, signIn receives a null token.
                    val token: String? = uri.getQueryParameter("t")
                    val providerType = AuthV4.ProviderType.getProviderType(idp)
                    LoggerImpl.d(AuthV4.TAG, "showSignIn providerType: $providerType")
                    if (providerType != null) {
                        if (providerType == AuthV4.ProviderType.LINE) {
                            // LINE은 500ms 지연 후 로그인을 진행한다
                            AuthV4Impl.isInProgressSign = false
                            // Example: for a LINE idp the flag is cleared now and signIn runs on
                            // the main thread about 500 ms later. Other providers sign in at once
                            // on the calling thread.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                AuthV4Impl.signIn(providerType, token, listener)
                            }, 500L)
                        } else {
                            AuthV4Impl.isInProgressSign = false
                            AuthV4Impl.signIn(providerType, token, listener)
                        }
                    } else {
                        throw Exception("provider type is null")
                    }
                }
            } catch (e: Exception) {
                val errorMessage = "[showSignIn] webView scheme parse error: $select Exception: $e"
                LoggerImpl.w(AuthV4.TAG, errorMessage)
                val resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotSupportedProviderType, errorMessage)
                AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
            }
        }
        // This runs after every branch above, including the catch, so the activity closes whether
        // sign-in started, was canceled or failed.
        activity.finish()
    }
}
