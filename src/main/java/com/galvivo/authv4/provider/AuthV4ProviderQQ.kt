/*
 * Implements QQ sign-in for AuthV4 on top of the Tencent SDK, as a single shared provider object.
 * The app id comes from a string resource or, failing that, from the provider JSON, and it is
 * resolved once. A Tencent instance is created from that id the first time an operation needs it.
 * The login result arrives through one shared IUiListener: onResult feeds it the activity result,
 * and it then updates myProviderInfo, isLogIn and userToken and reports to the listener that login
 * stored. getProfile asks the SDK for user info, fills userName and userProfileImage, and then
 * defers to the superclass.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code as C
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONException
import org.json.JSONObject

/**
 * As an object, all of its state (listener, mTencent, login flags) is shared by every caller in
 * the process.
 */
object AuthV4ProviderQQ : AuthV4ProviderAdapter(AuthV4.ProviderType.QQ) {

    /**
     * JSON key read from providerJsonObject only when the qq_appid resource is null or blank.
     */
    private const val KEY_id = "@id"
    /**
     * login overwrites this on every call that passes its checks, so only the most recent caller
     * receives the SDK's login callbacks.
     */
    var listener: ProviderLoginListener? = null

    private fun getSdkv1QQAppId(): String? = Resource.getString("qq_appid")

    private val QQ_ID by lazy {
        when {
            getSdkv1QQAppId().isNullOrBlank().not() -> {
                getSdkv1QQAppId().apply { myProviderInfo.providerAppId = this }
            }
            else -> {
                providerJsonObject.optString(KEY_id, "").apply { myProviderInfo.providerAppId = this }
            }
        }
    }

    /**
     * Stays null until initialize succeeds, and isQQSdkInitialized retries initialization on every
     * call while it is null.
     */
    private var mTencent: Tencent? = null

    var mUserInfo: UserInfo? = null

    /**
     * One lazy instance, used both by mTencent.login and by Tencent.onActivityResultData in
     * onResult, so the SDK's callback reaches this same object.
     */
    private val loginListener: IUiListener by lazy {
        object : IUiListener {
            override fun onCancel() {
                myProviderInfo.providerUserId = ""
                myProviderInfo.providerAppId = null
                isLogIn = false
                Companion.toMainThread(ResultAPI(ResultAPI.CANCELED, C.AuthV4QQCancel, "Canceled."), listener)
            }

            override fun onComplete(response: Any) {

                // These defaults mean any parse failure below leaves success false, which takes
                // the failure branch.
                var playerId = ""
                var success = false
                try {
                    (response as JSONObject).apply {
                        success = getInt("ret") == 0
                        playerId = getString("openid")
                        // Nested so that a missing access_token does not fail the login; userToken
                        // then keeps whatever value it had before.
                        try {
                            userToken = getString("access_token")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (success) {
                    val msg = "[Provider QQ] login succeeded\nplayerId: $playerId"
                    LoggerImpl.d(AuthV4.TAG, msg)
                    myProviderInfo.providerUserId = playerId
                    myProviderInfo.providerAppId = QQ_ID
                    isLogIn = true
                    Companion.toMainThread(ResultAPI(ResultAPI.SUCCESS, C.Success, msg), listener)
                } else {
                    LoggerImpl.d(AuthV4.TAG, "[Provider QQ] login Failed")
                    Companion.toMainThread(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    C.AuthV4QQInvalidResponseData,
                                    "[Provider QQ] login Failed"
                            ), listener
                    )
                }
            }

            override fun onError(uiError: UiError) {
                val msg = "[Provider QQ] login Failed\n${uiError.errorMessage}"
                LoggerImpl.w(AuthV4.TAG, msg)
                myProviderInfo.providerUserId = ""
                myProviderInfo.providerAppId = null
                isLogIn = false
                Companion.toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQInvalidResponseData, msg), listener)
            }

            /**
             * The SDK's warning callback is reported to the caller as a failed login with the
             * warning code in the message.
             */
            override fun onWarning(i: Int) {
                val msg = "[Provider QQ] login Failed (Warning)\n code: $i"
                LoggerImpl.w(AuthV4.TAG, msg)
                myProviderInfo.providerUserId = ""
                myProviderInfo.providerAppId = null
                isLogIn = false
                Companion.toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQInvalidResponseData, msg), listener)
            }
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun initialize(): Boolean {
        // Reading QQ_ID here triggers its lazy resolution if nothing has read it yet.
        if (QQ_ID.isNullOrBlank()) {
            LoggerImpl.e("[Provider QQ] Can not get QQAppId. must set qqAppId Attribute in hive_config.xml")
            return false
        }
        return try {
            // Throws if the Tencent class cannot be loaded; the catch below turns that into false.
            Class.forName("com.tencent.tauth.Tencent")
            // If createInstance returns null, this returns false and mTencent stays null, so the
            // next call retries.
            mTencent = Tencent.createInstance(QQ_ID, HiveCoreInitProvider.initContext) ?: return false
            true
        } catch (e: Exception) {
            if (Configuration.useLog) e.printStackTrace()
            false
        }
    }

    /**
     * Short-circuits: initialize runs only while mTencent is still null.
     */
    private fun isQQSdkInitialized(): Boolean = mTencent != null || initialize()

    override fun isProvisionalKey(): Boolean = QQ_ID.isNullOrBlank().not()

    override fun login(listener: ProviderLoginListener) = login(HiveActivity.getRecentActivity(), listener)

    /**
     * Checks run in order: app id present, SDK initialized, listener stored, then either a cached
     * success or a real SDK login. Early failures call the listener directly and do not replace
     * the stored listener.
     */
    fun login(activity: Activity? = HiveActivity.getRecentActivity(), listener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider QQ] Login")
        if (isProvisionalKey().not()) {
            listener.onProviderLoginListener(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            C.AuthV4ProviderMissingKey,
                            "Provisional key does not exist"
                    )
            )
            return
        }
        if (isQQSdkInitialized().not()) {
            listener.onProviderLoginListener(
                    ResultAPI(
                            C.AuthV4QQNotInitialized,
                            ""
                    )
            )
            return
        }
        // Stored before mTencent.login so that loginListener's callbacks reach this caller.
        AuthV4ProviderQQ.listener = listener
        // Skips the SDK when already logged in with a non-null token. ResultAPI() is delivered
        // synchronously on the calling thread. After logout, userToken is "" rather than null, so
        // here isLogIn alone blocks the shortcut.
        if (isLogIn && userToken != null) {
            listener.onProviderLoginListener(ResultAPI())
        } else {
            // mTencent is non-null here because isQQSdkInitialized returned true.
            mTencent!!.login(activity, "get_user_info", loginListener)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider QQ] logout")
        if (isProvisionalKey().not()) {
            listener.onProviderLogoutListener(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            C.AuthV4ProviderMissingKey,
                            "Provisional key does not exist"
                    )
            )
            return
        }
        if (isQQSdkInitialized().not()) {
            listener.onProviderLogoutListener(
                    ResultAPI(
                            C.AuthV4QQNotInitialized,
                            ""
                    )
            )
            return
        }
        // Local state is cleared only after the SDK logout call, and the same fields are reset as
        // in the login failure callbacks.
        mTencent!!.logout(HiveCoreInitProvider.initContext)

        myProviderInfo.providerUserId = ""
        myProviderInfo.providerAppId = null
        isLogIn = false
        userToken = ""
        // The success callback is queued on mainThreadHandler rather than invoked inline, so the
        // caller gets it after logout returns.
        Companion.mainThreadHandler.post {
            LoggerImpl.d(AuthV4.TAG, "[Provider QQ] logout success.")
            Companion.toMainThread(ResultAPI(), listener)
        }
    }

    // Intentionally does nothing for QQ.
    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
    }

    /**
     * Never contacts the SDK; it always posts NOT_SUPPORTED with a null friend list.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] QQ is not supported provider.")
        Companion.mainThreadHandler.post {
            listener.onProviderFriendsListener(
                    ResultAPI(
                            ResultAPI.NOT_SUPPORTED,
                            C.AuthV4ProviderNotSupportGetFriends,
                            "[getFriends] QQ is not supported provider."
                    ), null
            )
        }
    }

    /**
     * Runs the same profile fetch with no one to notify of the result.
     */
    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(getProfileListener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider ${idpType}] getProfile.")
        if (isProvisionalKey().not()) {
            getProfileListener?.onProviderGetProfileListener(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            C.AuthV4ProviderMissingKey,
                            "Provisional key does not exist"
                    )
            )
            return
        }
        if (isQQSdkInitialized().not()) {
            getProfileListener?.onProviderGetProfileListener(
                    ResultAPI(
                            C.AuthV4QQNotInitialized,
                            ""
                    )
            )
            return
        }

        // A fresh UserInfo is built from the current qqToken on every call and kept in mUserInfo,
        // replacing any earlier one.
        mUserInfo = UserInfo(HiveCoreInitProvider.initContext, mTencent!!.qqToken)
        mUserInfo!!.getUserInfo(object : IUiListener {
            override fun onError(uiError: UiError) {
                LoggerImpl.w("[Provider QQ] getProfile failed.")
                Companion.mainThreadHandler.post {
                    getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQNetworkErrorUploadProfile, uiError.errorMessage))
                }
            }

            override fun onCancel() {
                LoggerImpl.w("[Provider QQ] getProfile cancled.")
                Companion.mainThreadHandler.post {
                    getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQCancelUploadProfile, "[Provider QQ] getProfile cancled."))
                }
            }

            // A warning is reported with the same code as a cancel, AuthV4QQCancelUploadProfile.
            override fun onWarning(code: Int) {
                LoggerImpl.w("[Provider QQ] getProfile warning.")
                Companion.mainThreadHandler.post {
                    getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQCancelUploadProfile, "[Provider QQ] getProfile warning."))
                }
            }

            // All response parsing and listener calls happen inside the main-thread post, so
            // userName and userProfileImage are written on that thread.
            override fun onComplete(response: Any) {
                Companion.mainThreadHandler.post {
                    val jobj = response as JSONObject
                    var jsonRet: Int
                    var isSuccess = false
                    try {
                        // A missing or non-integer "ret" is reported as a failure and ends the
                        // post block early.
                        jsonRet = jobj.getInt("ret")
                        isSuccess = jsonRet == 0
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQResponseFailUploadProfile, "[ProviderQQ] Failed to upload profile. $e"))
                        return@post
                    }
                    // Success requires ret == 0 and a "figureurl" key. The values actually read
                    // are "figureurl_qq_2" and "nickname", and if either is missing the catch
                    // reports a failure.
                    if (isSuccess && jobj.has("figureurl")) {
                        try {
                            userProfileImage = jobj.getString("figureurl_qq_2")
                            userName = jobj.getString("nickname")
                            // Both profile fields are set before the superclass getProfile runs,
                            // so it sees the new values along with the same listener.
                            super@AuthV4ProviderQQ.getProfile(getProfileListener)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQResponseFailUploadProfile, e.toString()))
                        }
                    } else {
                        // Prefers the server's "msg" text and falls back to the exception text
                        // when that key is absent.
                        val message = try {
                            jobj.getString("msg")
                        } catch (e: JSONException) {
                            e.toString()
                        }
                        getProfileListener?.onProviderGetProfileListener(ResultAPI(ResultAPI.RESPONSE_FAIL, C.AuthV4QQResponseFailUploadProfile, message))
                    }
                }
            }
        })
    }

    override fun onResult(requestCode: Int, responseCode: Int, data: Intent?) {
        // Only these two request codes are forwarded to the SDK, which dispatches the result to
        // loginListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, responseCode, data, loginListener)
        }
        // Every result, QQ or not, is still passed on to the superclass.
        super.onResult(requestCode, responseCode, data)
    }
}
