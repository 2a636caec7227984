/*
 * Adapts the LINE SDK as a login provider for the authentication layer. Login first answers from
 * cached state or rejects a blank channel id. Otherwise, on a background thread, it tries to reuse
 * a stored session through token verification and a profile fetch, and failing that it launches
 * LINE's login screen with a random request code. onResult turns the screen's outcome into a
 * ResultAPI for the listener that login saved. Token, profile, user id and isLogIn are shared by
 * login, onResult, getProfile and logout, so getProfile only reports what an earlier login stored.
 */
package com.galvivo.authv4.provider

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import java.security.SecureRandom
import java.util.Arrays

internal object AuthV4ProviderLine: AuthV4ProviderAdapter(AuthV4.ProviderType.LINE) {

    /**
     * Holds the caller of a pending interactive login so onResult, reached later through the
     * activity result, can answer it.
     */
    private var loginListener: ProviderLoginListener? = null

    /**
     * Picked once per process on first use, in 0..65499, so onResult can tell LINE results from
     * other activity results; every later login reuses it.
     */
    private val REQUEST_CODE by lazy {
        val nextRandom = SecureRandom().nextInt(65500)
        return@lazy if (nextRandom < 0) -nextRandom else nextRandom
    }

    private var lineProfile: LineProfile? = null
    /**
     * Key name looked up in the provider's JSON config.
     */
    private const val KEY_channelId = "@channelId"

    /**
     * Read lazily from provider config and also recorded as providerAppId; an absent key gives a
     * blank string, which isProvisionalKey() treats as unconfigured.
     */
    val CHANNEL_ID by lazy {
        providerJsonObject.optString(KEY_channelId, "").apply {
            myProviderInfo.providerAppId = this
        }
    }

    /**
     * Built on first use, which forces CHANNEL_ID to be read from provider config first.
     */
    private val lineApiClient: LineApiClient by lazy {
        LineApiClientBuilder(Configuration.context, CHANNEL_ID)
            .build()
    }

    override fun login(listener: ProviderLoginListener) {

        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - channel_id : $CHANNEL_ID")
        loginListener = listener

        // Fast path: a live session with a cached profile reports success without any network
        // call.
        if (isLogIn && lineProfile != null) {
            toMainThread(ResultAPI(), listener)
            loginListener = null
            return
        } else if (!isProvisionalKey()) {
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"
            )
            toMainThread(result, listener)
            loginListener = null
            return
        }

        // verifyToken and profile are blocking SDK calls, so they run off the main thread and
        // report back through toMainThread.
        Thread{
            try {
                // Reuse the stored session when its token and profile are still valid
                val response = lineApiClient.verifyToken()
                if (response.responseCode == LineApiResponseCode.SUCCESS) {
                    // The profile is fetched only after the token verifies; if either call fails,
                    // control falls through to interactive login.
                    val profileResponse = lineApiClient.profile
                    if (profileResponse.responseCode == LineApiResponseCode.SUCCESS) {
                        userToken = response.responseData.accessToken.tokenString
                        myProviderInfo.providerUserId = profileResponse.responseData.userId
                        myProviderInfo.providerAppId = CHANNEL_ID
                        lineProfile = profileResponse.responseData
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile")
                        isLogIn = true
                        toMainThread(ResultAPI(), listener)
                        loginListener = null
                        return@Thread
                    }
                }

                // Requests only the PROFILE scope. The outcome arrives in onResult, matched by
                // REQUEST_CODE, so loginListener is deliberately left set on this path.
                val loginIntent = LineLoginApi.getLoginIntent(
                    HiveActivity.getRecentActivity(),
                    CHANNEL_ID,
                    LineAuthenticationParams.Builder()
                        .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build()
                )
                HiveActivity.getRecentActivity().startActivityForResult(loginIntent, REQUEST_CODE)
            }
            catch (e: java.lang.Exception){

                // Any exception from the SDK calls or from building or starting the intent is
                // reported here as a failed response.
                val errorMsg = "[Provider Line] login failed - $e"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                val result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4LineInvalidParam, errorMsg)
                toMainThread(result, listener)
                loginListener = null
            }
        }.start()
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")
        // Before login or after logout the name becomes empty and the image null.
        userName = lineProfile?.displayName ?: ""
        userProfileImage = lineProfile?.pictureUrl?.toString()
        super.getProfile(listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider Line] getFriends() - not supported.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4NotSupportedProviderType, "[Provider Line] getFriends() - not supported."), null
            )
        }
    }

    /**
     * removeProviderAlso is ignored; both overloads perform the same logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, removeProviderAlso: Boolean) = logout(logoutListener)

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Line logout.")

        Thread {

            // An SDK logout failure is ignored, so local state is still cleared and success
            // reported.
            try {
                lineApiClient.logout()
            }
            catch (e: Exception) {
            }

            userToken   =  null
            myProviderInfo.providerUserId = ""
            lineProfile = null
            isLogIn     = false
            toMainThread(ResultAPI(), listener)
        }.start()
    }

    /**
     * Configured means at least one non-whitespace character; for example "   " counts as missing.
     */
    override fun isProvisionalKey(): Boolean = CHANNEL_ID.isNotBlank()

    override fun onResult(requestCode: Int, responseCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {

            val result = LineLoginApi.getLoginResultFromIntent(data)
            LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - ResponseCode : ${result.responseCode}")

            val tempResult: ResultAPI = when (result.responseCode) {

                LineApiResponseCode.SUCCESS -> {
                    userToken = result.lineCredential?.accessToken?.tokenString
                    // If the SDK returns no profile, the previous user id and profile stay as they
                    // were, yet isLogIn is still set below.
                    result.lineProfile?.let {
                        myProviderInfo.providerUserId = it.userId
                        myProviderInfo.providerAppId = CHANNEL_ID
                        lineProfile = it
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile") }

                    isLogIn = true
                    ResultAPI()
                }

                LineApiResponseCode.CANCEL -> ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4LineCancel, "LINE Login Canceled by user.")

                LineApiResponseCode.NETWORK_ERROR -> ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.AuthV4LineNetworkError,
                    "LINE login failed because the SDK could not connect to the LINE Platform."
                )
                else -> ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4LineResponseError,
                    "LINE Login canceled due to other error. - ${result.responseCode}"
                )
            }

            // Answers the listener stored by login; loginListener is not cleared on this path.
            toMainThread(tempResult, loginListener)
        } else {
            // Request codes other than REQUEST_CODE are left to the base adapter.
            super.onResult(requestCode, responseCode, data)
        }
    }
}
