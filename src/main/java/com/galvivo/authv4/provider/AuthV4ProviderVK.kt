/*
 * Connects the shared AuthV4 provider adapter to the VK Android SDK for login, logout, friend
 * lookup and profile fetch. When the object is created, it reads the app id from the provider JSON
 * and probes for the SDK class. If both succeed, it starts a token tracker and initialises the
 * SDK, and each public method checks the key and that flag first. Login starts with wakeUpSession;
 * if the user must sign in, VKSdk.login opens the SDK's screen and the outcome comes back through
 * onResult, so the login listener is kept in a field rather than only captured. The login and
 * logout listener fields also act as in-progress guards, cleared once a result is delivered.
 */
package com.galvivo.authv4.provider

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKAccessTokenTracker
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import com.vk.sdk.util.VKUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * AuthV4ProviderVK Provider Interface Implementation
 */
internal object AuthV4ProviderVK : AuthV4ProviderAdapter(AuthV4.ProviderType.VK) {
    /**
     * Key under which the provider JSON holds the VK app id.
     */
    private const val KEY_id = "@id"
    /**
     * Lazy, so the JSON is read on first access only; that first read also copies the id, or the
     * empty default when the key is absent, into myProviderInfo.providerAppId.
     */
    private val VK_ID: String by lazy {
        providerJsonObject.optString(KEY_id, "").apply { myProviderInfo.providerAppId = this }
    }

    /**
     * True for any id with a non-whitespace character; an absent key yields the empty default and
     * so false.
     */
    override fun isProvisionalKey(): Boolean = VK_ID.isNotBlank()

    /**
     * Property initializers run in declaration order, so this runs after VK_ID is declared and
     * reads it through isProvisionalKey(). Any exception, including a blank id or the SDK class not
     * being on the classpath, is logged and leaves this false.
     */
    private val isVKSdkInitialized = try {
            if (isProvisionalKey().not()) {
                throw Exception("VK ID is empty.")
            }
            Class.forName("com.vk.sdk.VKSdk")
            true
        } catch (e: Exception) {
            LoggerImpl.w("VKImpl", e.toString())
            false
        }

    /**
     * Runs after isVKSdkInitialized is set, so nothing here touches the SDK when the id is blank
     * or the SDK class is missing.
     */
    init {
        if (isVKSdkInitialized) {
            // The tracker keeps userToken and the provider ids in step with the SDK's current
            // token, whatever caused the change.
            object : VKAccessTokenTracker() {
                override fun onVKAccessTokenChanged(oldTokenVk: VKAccessToken?, newTokenVk: VKAccessToken?) {
                    LoggerImpl.d("VK", "onVKAccessTokenChanged")

                    // A null new token means there is no session, so the cached token and both ids
                    // are cleared; otherwise they are replaced from the new token, with the app id
                    // set back to VK_ID.
                    if (newTokenVk == null) {
                        LoggerImpl.d("VK", "onVKAccessTokenChanged : newToken not null")

                        userToken = null
                        myProviderInfo.providerUserId = ""
                        myProviderInfo.providerAppId = null
                    } else {
                        userToken = newTokenVk.accessToken
                        myProviderInfo.providerUserId = newTokenVk.userId
                        myProviderInfo.providerAppId = VK_ID
                    }
                }
            }.startTracking()

            try {
                // toInt throws NumberFormatException for an id that is not a decimal integer, for
                // example "abc"; that is caught and logged below, and isVKSdkInitialized is left
                // as it was.
                VKSdk.customInitialize(Configuration.context, VK_ID.toInt(), null)
            } catch (e: Exception) {
                LoggerImpl.e("VK", "Can not get VKAppId. must set vkAppId Attribute in hive_config.xml")
            }
        }
    }

    /**
     * Non-null while a logout is being processed; a second logout in that window is answered with
     * IN_PROGRESS.
     */
    private var providerLogoutListener: ProviderLogoutListener? = null

    /**
     * Non-null from the moment a login passes its guards until a final result is delivered; logout
     * refuses to run while it is set, and onResult reads it because the SDK's sign-in screen
     * reports back there, not to the wakeUpSession callback.
     */
    @JvmField
    internal var providerLoginListener: ProviderLoginListener? = null

    /**
     * The guards run in a fixed order, so a blank key is reported as a missing key before the SDK
     * state is looked at, and a second caller gets IN_PROGRESS while the first login is
     * unresolved.
     */
    override fun login(loginListener: ProviderLoginListener) {
        if (isProvisionalKey().not()) {
            val resultAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            toMainThread(resultAPI, loginListener)
            return
        }

        // With a non-blank key this flag is false only when the SDK class lookup failed at
        // start-up, which is reported as NEED_INITIALIZE.
        if (isVKSdkInitialized.not()) {
            toMainThread(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4VKNotInitialized, ""), loginListener)
            return
        }

        if (providerLoginListener != null) {
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4VKInProgress, ""), loginListener)
            return
        }

        // Stored before the post, so a login called before the posted block runs already sees one
        // in progress.
        providerLoginListener = loginListener

        mainThreadHandler.post {
            // wakeUpSession asks the SDK for the stored session state and reports it through the
            // callback below.
            VKSdk.wakeUpSession(
                HiveActivity.getRecentActivity(),
                object : VKCallback<VKSdk.LoginState> {
                    override fun onError(error: VKError) {
                        LoggerImpl.d("VK", "wakeUpSession's onError")

                        val resultApi: ResultAPI

                        // Maps each known VK error code to a ResultAPI: a user cancel becomes
                        // CANCELED, and every other listed code becomes RESPONSE_FAIL. Any
                        // unlisted code is also RESPONSE_FAIL, with the SDK's code, message and
                        // reason kept in the text.
                        when (error.errorCode) {
                            VKError.VK_API_ERROR ->
                                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK API ERROR")
                            VKError.VK_CANCELED ->
                                resultApi = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4VKCancel, "VK USER CANCELED")
                            VKError.VK_REQUEST_NOT_PREPARED ->
                                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK REQUEST NOT PREPARED")
                            VKError.VK_JSON_FAILED ->
                                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK JSON FAILED")
                            VKError.VK_REQUEST_HTTP_FAILED ->
                                resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK REQUEST HTTP FAILED")
                            else ->
                                resultApi = ResultAPI(
                                    ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError,
                                    "VK Unknown Error. Might be http error. errorCode : ${error.errorCode}, errorMessage : ${error.errorMessage}, errorReason : ${error.errorReason}"
                                )
                        }
                        toMainThread(resultApi, loginListener)

                        // Cleared after delivery so a new login is accepted.
                        providerLoginListener = null
                    }

                    override fun onResult(state: VKSdk.LoginState) {
                        when (state) {
                            VKSdk.LoginState.LoggedOut -> {
                                LoggerImpl.d("VK", "wakeUpSession's onResult : LoggedOut")

                                // Opens the SDK's sign-in with these permission scopes; the
                                // listener stays set and the result arrives later through
                                // onResult.
                                VKSdk.login(HiveActivity.getRecentActivity(), "friends", "wall", "email", "offline")
                            }
                            VKSdk.LoginState.LoggedIn -> {
                                LoggerImpl.d("VK", "wakeUpSession's onResult : LoggedIn")

                                // Even in the LoggedIn state the current token is read and
                                // checked, so a missing access token is reported as a token
                                // response error instead of a success.
                                val vkAccessToken = VKAccessToken.currentToken()
                                val resultApi: ResultAPI

                                if (vkAccessToken?.accessToken != null) {
                                    userToken = vkAccessToken.accessToken
                                    myProviderInfo.providerUserId = vkAccessToken.userId
                                    isLogIn = true

                                    resultApi = ResultAPI()
                                } else {
                                    resultApi = ResultAPI(
                                        ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKTokenResponseError,
                                        "wakeUpSession's onResult : LoggedIn. but AccessToken is invalid."
                                    )
                                }

                                toMainThread(resultApi, loginListener)

                                providerLoginListener = null
                            }
                            // Only logged: no result is sent and providerLoginListener stays set,
                            // so later login and logout calls get IN_PROGRESS until a callback
                            // clears it.
                            VKSdk.LoginState.Pending -> LoggerImpl.d("VK", "wakeUpSession's onResult : Pending")
                            VKSdk.LoginState.Unknown -> {
                                LoggerImpl.d("VK", "wakeUpSession's onResult : Unknown")

                                val resultApi: ResultAPI = ResultAPI(ResultAPI.Code.AuthV4VKResponseFailLogin, "wakeUpSession's onResult : Unknown")
                                toMainThread(resultApi, loginListener)

                                providerLoginListener = null
                            }
                            else -> {
                                LoggerImpl.d("VK", "wakeUpSession's onResult : default")

                                val resultApi: ResultAPI = ResultAPI(ResultAPI.Code.AuthV4VKResponseFailLogin, "wakeUpSession's onResult : default")
                                toMainThread(resultApi, loginListener)

                                providerLoginListener = null
                            }
                        }
                    }
                })
        }

        // Runs right away on the calling thread, before the posted wakeUpSession block, and logs
        // the first entry of the app's certificate fingerprints.
        LoggerImpl.d("VK", "fingerprints = " + VKUtil.getCertificateFingerprint(Configuration.context, Android.packageName)[0])
    }

    /**
     * Uses the same guard order as login, then also refuses while a login is still open or another
     * logout is running.
     */
    override fun logout(logoutListener: ProviderLogoutListener) {
        if (this.isProvisionalKey().not()) {
            val resultAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            toMainThread(resultAPI, logoutListener)
            return
        }

        if (isVKSdkInitialized.not()) {
            toMainThread(ResultAPI(ResultAPI.Code.AuthV4VKNotInitialized, ""), logoutListener)
            return
        }

        if (providerLoginListener != null) {
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4VKInProgress, ""), logoutListener)
            return
        }

        if (providerLogoutListener != null) {
            toMainThread(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4VKInProgress, ""), logoutListener)
            return
        }

        providerLogoutListener = logoutListener

        // Whether a session exists is decided on the calling thread; clearing the state and
        // sending the result are posted to the main thread.
        if (VKSdk.isLoggedIn()) {
            mainThreadHandler.post {
                // Besides the SDK logout, the cached ids, token and isLogIn flag are cleared here
                // directly before success is reported.
                VKSdk.logout()
                myProviderInfo.providerUserId = ""
                myProviderInfo.providerAppId = null
                isLogIn = false
                userToken = null

                LoggerImpl.d(AuthV4.TAG, "[Provider VK] logout success.")
                toMainThread(ResultAPI(), logoutListener)
                providerLogoutListener = null
            }
        } else {
            // With no session, the call still completes through the listener, with a RESPONSE_FAIL
            // logout code rather than a success.
            mainThreadHandler.post {
                LoggerImpl.d(AuthV4.TAG, "[Provider VK] NOT logged in.")
                toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseFailLogout, "[Provider VK] NOT logged in."), logoutListener)
                providerLogoutListener = null
            }
        }
    }

    /**
     * The flag is not used; this behaves exactly like the one-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    /**
     * Receives activity results; before the SDK is initialised it returns at once, so the
     * adapter's handler is not called either.
     */
    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        if (isVKSdkInitialized.not()) {
            return
        }

        // VKSdk.onActivityResult returns false when the result is not one it handles; only then is
        // the result passed to the adapter's onResult.
        if (VKSdk.onActivityResult(requestCode, responseCode, intent, object :VKCallback<VKAccessToken> {
            override fun onError(error: VKError) {
                LoggerImpl.d("VK", "onActivityResult - onError. error : $error")

                val resultApi: ResultAPI

                when (error.errorCode) {
                    VKError.VK_API_ERROR ->
                        resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK API ERROR")
                    VKError.VK_CANCELED ->
                        resultApi = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4VKCancel, "VK USER CANCELED")
                    VKError.VK_REQUEST_NOT_PREPARED ->
                        resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK REQUEST NOT PREPARED")
                    VKError.VK_JSON_FAILED ->
                        resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK JSON FAILED")
                    VKError.VK_REQUEST_HTTP_FAILED ->
                        resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK REQUEST HTTP FAILED")
                    else ->
                        resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseError, "VK Unknown Error. Might be http error. errorCode : ${error.errorCode}, errorMessage : ${error.errorMessage}, errorReason : ${error.errorReason}")
            }

                // The target is the stored listener, which may be null when no login is waiting;
                // the error mapping matches the one used in login.
                toMainThread(resultApi, providerLoginListener)

                providerLoginListener = null
            }

            // Success stores the token, user id and app id and marks the provider logged in before
            // the stored login listener is told.
            override fun onResult(result: VKAccessToken) {
                LoggerImpl.d("VK", "onActivityResult - onResult. VKAccessToken received")

                userToken = result.accessToken
                myProviderInfo.providerUserId = result.userId
                myProviderInfo.providerAppId = VK_ID

                isLogIn = true
                toMainThread(ResultAPI(), providerLoginListener)

                providerLoginListener = null
            }
        })
            .not()) {
            super.onResult(requestCode, responseCode, intent)
        }
    }

    /**
     * Unlike the other entry points, these guard failures call the listener directly on the
     * calling thread and pass a null list.
     */
    override fun getFriends(friendsListener: ProviderFriendsListener) {
        if (isVKSdkInitialized.not()) {
            friendsListener.onProviderFriendsListener(ResultAPI(ResultAPI.Code.AuthV4VKNotInitialized, ""), null)
            return
        }

        if (VKSdk.isLoggedIn().not()) {
            friendsListener.onProviderFriendsListener(ResultAPI(ResultAPI.Code.AuthV4VKInvalidSession, ""), null)
            return
        }

        LoggerImpl.w(AuthV4.TAG, "[getFriends] VK is not supported provider.")

        mainThreadHandler.post {
            val vkParams = VKParameters()
            // The requested fields and the count are passed as string values in the request
            // parameters.
            vkParams.put("fields", "uid, first_name, last_name, lists, contacts, education")
            vkParams.put("count", "100931731455")

            // Each result path below posts through mainThreadHandler, so friendsListener is called
            // on the main thread here, with an empty list on failure.
            VKApi.friends().get(vkParams).executeWithListener(object : VKRequest.VKRequestListener() {
                override fun attemptFailed(vkRequest: VKRequest, i: Int, i2: Int) {
                    super.attemptFailed(vkRequest, i, i2)
                    mainThreadHandler.post { friendsListener.onProviderFriendsListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseFailGetFriends, "[Provider VK friends.get] attemptFailed"), ArrayList()) }
                }

                override fun onComplete(vkResponse: VKResponse) {
                    super.onComplete(vkResponse)

                    val friends = ArrayList<String>()
                    var jsonResponse: JSONObject? = null
                    var totalFriendsCount = 0

                    // If "response" or its "count" is missing or malformed, the count stays 0 and
                    // the call still ends in success with an empty list.
                    try {
                        jsonResponse = vkResponse.json.getJSONObject("response")
                        totalFriendsCount = jsonResponse.getInt("count")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    var jsonArray: JSONArray? = null

                    if (totalFriendsCount > 0 && jsonResponse != null) {
                        try {
                            jsonArray = jsonResponse.getJSONArray("items")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                    // Items are read only when the array length equals the reported total. For
                    // example, count 3 with 3 items gives three ids, but count 5 with only 3 items
                    // gives an empty list, still reported as success.
                    if (jsonArray != null && jsonArray.length() == totalFriendsCount && totalFriendsCount > 0) {
                        for (i in 0 until totalFriendsCount) {
                            try {
                                val friend = jsonArray.get(i)
                                val identifier: String
                                // Items are either user objects or plain integer ids.
                                identifier = when (friend) {
                                    is JSONObject -> friend.getInt("id").toString()
                                    is Int -> friend.toString()
                                    else -> (friend as Int).toString()
                                }
                                // An item whose id cannot be read throws JSONException and is
                                // skipped, so the list can be shorter than the count.
                                friends.add(identifier)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    }
                    mainThreadHandler.post { friendsListener.onProviderFriendsListener(ResultAPI(), friends) }
                }

                override fun onError(vkError: VKError) {
                    super.onError(vkError)
                    val strBuf = "[Provider VK friends.get] errorCode : " + vkError.errorCode + ", errorMessage : " + vkError.errorMessage + ", errorReason : " + vkError.errorReason
                    mainThreadHandler.post { friendsListener.onProviderFriendsListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4VKResponseFailGetFriends, strBuf), ArrayList()) }
                }

                override fun onProgress(vkProgressType: VKRequest.VKProgressType, l: Long, l1: Long) {
                    super.onProgress(vkProgressType, l, l1)
                    // Progress is only logged and does not reach the listener.
                    LoggerImpl.d("VK", "[Provider VK friend.get] onProgress")
                }
            })
        }
    }

    /**
     * Delegates with no listener; the null-safe calls below then notify no caller.
     */
    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Checks the key and the SDK flag but not the session, and answers guard failures through
     * mainThreadHandler.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        if (isProvisionalKey().not()) {
            mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")) }
            return
        }

        if (isVKSdkInitialized.not()) {
            mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4VKNotInitialized, "[Provider VK] need VK initialize")) }
            return
        }

        mainThreadHandler.post {

            val vkParams = VKParameters()
            vkParams.put("fields", "photo_100, nickname")

            val request = VKApi.users().get(vkParams)
            val listenerExe = object : VKRequest.VKRequestListener() {
                override fun onComplete(vkResponse: VKResponse) {
                    super.onComplete(vkResponse)

                    val jsonResponse = vkResponse.json

                    try {
                        val jsonArray = jsonResponse.getJSONArray("response")
                        val userCount = jsonArray.length()

                        // Each returned user overwrites userProfileImage and userName, so with
                        // several entries the last one wins. A missing field throws and ends the
                        // loop, but values already set are kept.
                        if (userCount > 0) {
                            for (i in 0 until userCount) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                if (jsonObject != null) {
                                    userProfileImage = jsonObject.getString("photo_100")
                                    userName = jsonObject.getString("nickname")
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Runs after parsing whether or not it succeeded, handing the same listener to
                    // the adapter's getProfile.
                    super@AuthV4ProviderVK.getProfile(listener)
                }

                // An SDK error is reported as CANCELED with the upload profile failure code,
                // carrying the SDK's code, message and reason.
                override fun onError(vkError: VKError) {
                    super.onError(vkError)
                    val strError = "[Provider VK] errorCode : " + vkError.errorCode + ", errorMessage : " + vkError.errorMessage + ", errorReason : " + vkError.errorReason

                    mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4VKResponseFailUploadProfile, strError)) }
                }

                override fun onProgress(vkProgressType: VKRequest.VKProgressType, l: Long, l1: Long) {
                    super.onProgress(vkProgressType, l, l1)
                    LoggerImpl.d("VK", "[Provider VK] onProgress")
                }

                override fun attemptFailed(vkRequest: VKRequest, i: Int, i2: Int) {
                    super.attemptFailed(vkRequest, i, i2)

                    // A failed attempt is reported as UNKNOWN rather than the CANCELED used by
                    // onError.
                    mainThreadHandler.post { listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.AuthV4VKResponseFailUploadProfile, "[Provider VK] attemptFailed")) }
                }
            }
            // The request is built and executed on the main thread inside the posted block.
            request.executeWithListener(listenerExe)
        }
    }
}
