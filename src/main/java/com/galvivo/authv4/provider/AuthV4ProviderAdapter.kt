/*
 * Holds the shared state and defaults for one login provider, plus a companion that routes calls
 * by provider type. Each adapter registers itself in providerMap under its own type when it is
 * constructed. Companion login and logout look first in providerMap and then in getInstance. They
 * wrap the adapter's callback so the caller's listener always runs on the main thread. Activity
 * lifecycle fan-outs reach only adapters already in providerMap. Google and Facebook adapters
 * exist only after they are supplied through setExtAuthV4Provider.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.configuration.ConfigurationImpl
import org.json.JSONObject

abstract class AuthV4ProviderAdapter(providerType: ProviderType) {

    /** 설정 정보 */
    protected val providerJsonObject: JSONObject by lazy {
        getProviderFromHiveConfig()
    }
    open var pgsPlayerIdWithGoogleV2: String? = null
    open var pgsServerAccessCodeWithGoogleV2: String? = null

    open var userToken: String? = null

    /**
     * Reads through myProviderInfo on every access, so it follows any replacement of that object.
     */
    val idpAppId: String?
        get() {
            return myProviderInfo.providerAppId
        }

    open var userProfileImage: String? = null
        internal set

    val idpType: ProviderType
        get() {
            return myProviderInfo.providerType
        }

    /**
     * The configuration key for SIGNIN_APPLE is "signinwithapple" rather than its type value;
     * every other type uses its value unchanged.
     */
    private fun providerKeyChecker(idpTypeValue: String): String {
        return if (idpTypeValue == ProviderType.SIGNIN_APPLE.value) {
            "signinwithapple"
        } else {
            idpTypeValue
        }
    }

    /**
     * Runs the profile check with no listener, so a failure is only logged.
     */
    open fun getProfile() {
        getProfile(null)
    }

    protected open fun getProviderFromHiveConfig(): JSONObject {
        return ConfigurationImpl.getProviderFromHiveConfig(providerKeyChecker(idpType.value))
    }

    var myProviderInfo: ProviderInfo = ProviderInfo(providerType)
        internal set

    abstract fun getFriends(listener: ProviderFriendsListener)

    abstract fun isProvisionalKey(): Boolean

    open var isLogIn: Boolean = false
        internal set

    open var userName: String? = null
        internal set

    abstract fun login(listener: ProviderLoginListener)

    abstract fun logout(listener: ProviderLogoutListener)

    abstract fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean)

    /**
     * The default calls the listener at once, on the calling thread, with -99 and null; subclasses
     * override it to do real work.
     */
    open fun executeRecaptcha(listener: (Int, String?) -> Unit) {
        listener(-99, null)
    }

    open val userId: String
        get() {
            return myProviderInfo.providerUserId
        }

    /**
     * update provider info
     * @param providerInfo
     */
    protected fun notifyChangedProviderInfo(providerInfo: ProviderInfo) {
        // Forwards the info to AuthV4Impl.checkProviderListener with a default ResultAPI; the safe
        // call makes this a no-op when no listener is set.
        AuthV4Impl.checkProviderListener?.onDeviceProviderInfo(ResultAPI(), providerInfo)
    }

    protected val isSetCheckProviderListener: Boolean
        /**
         * Provider Listener 설정유무
         * @return
         */
        get() = AuthV4Impl.checkProviderListener != null

    /**
     * Success here only means userProfileImage is non-blank. Null or blank yields INVALID_SESSION
     * with AuthV4ProfileResponseFail and a log warning. The result is posted to the main thread
     * whether or not a listener was given.
     */
    open fun getProfile(listener: ProviderGetProfileListener?) {

        val result: ResultAPI
        if (userProfileImage.isNullOrBlank()) {
            val errorMsg = "[Provider $idpType] - getProfile : userProfileImage is null or blank."
            LoggerImpl.w(errorMsg)
            result = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4ProfileResponseFail, errorMsg)
        } else {
            result = ResultAPI()
        }

        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(result)
        }
    }

    /**
     * for interface
     */
    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {}

    /**
     * These lifecycle hooks do nothing by default. The companion's onActivity* methods call them
     * on every registered adapter.
     */
    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onResume() {}

    open fun onSaveInstanceState(outState: Bundle?) {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onDestroy() {}

    open fun onNewIntent(intent: Intent?) {}

    /**
     * Declared as fun interfaces, so callers can pass lambdas for the result callbacks.
     */
    fun interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    fun interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    fun interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    fun interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?)
    }

    companion object {
        /**
         * Shared by all adapters; every listener the companion delivers goes through this
         * main-looper handler.
         */
        val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

        // Provider Map list
        private val providerMap: HashMap<ProviderType, AuthV4ProviderAdapter> = HashMap()

        /**
         * Only these two types are filled in from outside. Until setExtAuthV4Provider supplies
         * them, getInstance returns null for GOOGLE and FACEBOOK.
         */
        private var externalFacebookProvider: AuthV4ProviderAdapter? = null
        private var externalGoogleProvider: AuthV4ProviderAdapter? = null

        /**
         * Any type other than FACEBOOK or GOOGLE is ignored. Passing null clears the slot.
         */
        fun setExtAuthV4Provider(providerType: ProviderType, provider: AuthV4ProviderAdapter?) {
            when(providerType) {
                ProviderType.FACEBOOK -> externalFacebookProvider = provider
                ProviderType.GOOGLE -> externalGoogleProvider = provider
                else -> {}
            }
        }

        fun getExtAuthV4Provider(providerType: ProviderType): AuthV4ProviderAdapter? {
            return when(providerType) {
                ProviderType.FACEBOOK -> externalFacebookProvider
                ProviderType.GOOGLE -> externalGoogleProvider
                else -> null
            }
        }

        /**
         * WECHAT, QQ, LINE and VK resolve to an adapter only when their SDK class can be loaded.
         * For example, without LineApiClientBuilder on the classpath, LINE gives null, and login
         * then reports AuthV4InvalidProviderType. A null type falls to else and returns null.
         */
        fun getInstance(providerType: ProviderType?): AuthV4ProviderAdapter? {
            return when (providerType) {
                ProviderType.HIVE -> AuthV4ProviderHive
                ProviderType.GOOGLE -> externalGoogleProvider
                ProviderType.FACEBOOK -> externalFacebookProvider
                ProviderType.APPLE -> AuthV4ProviderApple
                ProviderType.SIGNIN_APPLE -> AuthV4ProviderSignInApple
                ProviderType.TWITTER -> AuthV4ProviderTwitter
                ProviderType.WECHAT -> if (findClassForName("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                    AuthV4ProviderWeChat
                } else {
                    null
                }
                ProviderType.QQ -> if (findClassForName("com.tencent.tauth.Tencent")) {
                    AuthV4ProviderQQ
                } else {
                    null
                }
                ProviderType.WEIBO -> {
                    AuthV4ProviderWeibo
                }
                ProviderType.LINE -> if (findClassForName("com.linecorp.linesdk.api.LineApiClientBuilder")) {
                    AuthV4ProviderLine
                } else {
                    null
                }
                ProviderType.VK -> if (findClassForName("com.vk.sdk.VKSdk")) {
                    AuthV4ProviderVK
                } else {
                    null
                }
                ProviderType.WEVERSE -> AuthV4ProviderWeverse
                else -> null
            }
        }

        /**
         * Class.forName throws when the class is absent. Any exception is turned into false, so a
         * load failure counts the same as a missing SDK.
         */
        private fun findClassForName(name: String): Boolean {
            return try {
                Class.forName(name)
                true
            } catch (_: Exception) {
                false
            }
        }

        fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?) {
            toMainThread(result, loginListener, null)
        }

        fun toMainThread(result: ResultAPI, logoutListener: ProviderLogoutListener?) {
            toMainThread(result, null, logoutListener)
        }

        /**
         * Only one listener is called: a non-null login listener wins, otherwise the logout
         * listener is called if present.
         */
        private fun toMainThread(
            result: ResultAPI,
            loginListener: ProviderLoginListener?,
            logoutListener: ProviderLogoutListener?
        ) {
            mainThreadHandler.post {
                if (loginListener == null) {
                    logoutListener?.onProviderLogoutListener(result)
                } else {
                    loginListener.onProviderLoginListener(result)
                }
            }
        }

        /**
         * Lookup order is providerMap first, then getInstance. The adapter's result is re-posted
         * to the main thread, whatever thread the adapter answers on. An unresolved type posts
         * INVALID_PARAM/AuthV4InvalidProviderType without calling any adapter.
         */
        fun login(providerType: ProviderType, listener: ProviderLoginListener) {
            val providerAdapter = providerMap[providerType]
                ?: getInstance(providerType)
            if (providerAdapter == null) {
                val errorMsg = "[login] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                toMainThread(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType, errorMsg
                    ),
                    listener
                )
                return
            }
            providerAdapter.login(
                object : ProviderLoginListener {
                    override fun onProviderLoginListener(result: ResultAPI) {
                        toMainThread(result, listener)
                    }
                }
            )
        }

        /**
         * Mirrors login, using the single-argument logout of the resolved adapter.
         */
        fun logout(providerType: ProviderType, listener: ProviderLogoutListener) {
            val providerAdapter = providerMap[providerType]
                ?: getInstance(providerType)
            if (providerAdapter == null) {
                val errorMsg = "[logout] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                toMainThread(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType, errorMsg
                    ),
                    listener
                )
                return
            }
            providerAdapter.logout(
                object : ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {
                        toMainThread(result, listener)
                    }
                }
            )
        }

        /**
         * Only adapters already in providerMap receive the call.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            for (provider in providerMap.values) {
                provider.onCreate(savedInstanceState)
            }
        }

        fun onActivityDestroyed() {
            for (provider in providerMap.values) {
                provider.onDestroy()
            }
        }

        fun onActivityNewIntent(intent: Intent?) {
            for (provider in providerMap.values) {
                provider.onNewIntent(intent)
            }
        }

        /**
         * Every registered adapter receives every activity result, whatever the requestCode.
         */
        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            for (provider in providerMap.values) {
                provider.onResult(requestCode, responseCode, intent)
            }
        }

        fun onActivityResumed(activity: Activity) {
            for (provider in providerMap.values) {
                provider.onResume()
            }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            for (provider in providerMap.values) {
                provider.onSaveInstanceState(outState)
            }
        }

        fun onActivityStarted() {
            for (provider in providerMap.values) {
                provider.onStart()
            }
        }

        fun onActivityStopped() {
            for (provider in providerMap.values) {
                provider.onStop()
            }
        }

        /**
         * 모든 Provider 로그아웃
         * @param listener - ProviderLogoutListener
         */
        fun allLogout(listener: ProviderLogoutListener) {
            // Logs out every ProviderType that getInstance resolves, ignoring each provider's own
            // result. runCatching isolates failures, so an exception from one provider is logged
            // and the loop goes on to the next.
            LoggerImpl.i(AuthV4.TAG, "AuthV4ProviderAdapter.allLogout()")

            for (type in ProviderType.values()) {
                val exception = runCatching {
                    getInstance(type)?.logout(
                        object: ProviderLogoutListener {
                            override fun onProviderLogoutListener(result: ResultAPI) {
                                // do nothing
                            }
                        })
                }.exceptionOrNull()
                if (exception != null) {
                    LoggerImpl.w(AuthV4.TAG, "ProviderImpl all logout exception: ${exception.message}")
                }
            }

            // Posted as soon as the loop ends; it does not wait for the per-provider logout
            // callbacks, which may arrive later.
            toMainThread(ResultAPI(), listener)
        }
    }

    /**
     * Runs after myProviderInfo is initialized because it is declared later. A second adapter with
     * the same type replaces the earlier one in the map.
     */
    init {
        providerMap[myProviderInfo.providerType] = this
    }
}
