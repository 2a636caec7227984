/*
 * Base for remote push providers that keeps push state and sends the device token to the server
 * through PushNetwork.tokens. Login and logout clear the cached account and register at once, and
 * onStart registers again while isRequireSendToken is set. Subclasses override the hooks. The
 * companion map holds providers registered from outside and returns them only for FCM and FA2U.
 */
package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.prilerex.hiveprotocol.pushv4.Tokens
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle

abstract class BaseRemotePush protected constructor(
    val context: Context,
    val remotePushType: PushImpl.RemotePushType
) {

    var isInitializedPush = false
    /**
     * Set by registerToken: true when tokens returns false or its response is not a success, and
     * onStart then registers again.
     */
    var isRequireSendToken = false
    var packageName: String? = null
    var isEnablePush = true

    var baseRemotePushContext: Context = context

    /**
     * Account passed to tokens; set by initialize and reset to null on login and logout.
     */
    private var cachedAccount: HiveLifecycle.HiveAccount? = null

    /**
     * The base stores only the account; userSenderIDs is not read here.
     */
    open fun initialize(userSenderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        this.cachedAccount = cachedAccount
    }

    open fun onLogin() {
        cachedAccount = null
        registerToken(null, "login")
    }

    open fun onLogout() {
        cachedAccount = null
        registerToken(null, "logout")
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

    open fun onStart(activity: Activity) {
        if (isRequireSendToken) {
            registerToken(null, "resume")
        }
    }

    open fun onResume(activity: Activity) {}

    open fun onPause(activity: Activity) {}

    open fun onStop(activity: Activity) {}

    open fun onDestroy() {}

    open fun onNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * Reports whether a class can be loaded by name; any Exception from Class.forName, such as
     * ClassNotFoundException, gives false.
     */
    protected fun checkForAvailability(className: String): Boolean {
        var isAvailable: Boolean
        try {
            LoggerImpl.d(Push.TAG, "checkIfServiceAvailable of <$className>")
            Class.forName(className)
            Log.d("Push", "checkIfServiceAvailable true : $className")
            isAvailable = true
        } catch (e: Exception) {
            LoggerImpl.d(Push.TAG, "checkIfServiceAvailable return false")
            Log.d("Push", "checkIfServiceAvailable false : $className")
            isAvailable = false
        }
        return isAvailable
    }

    fun registerToken(remotePush: Push.RemotePush?, logMessage: String) {
        LoggerImpl.dL(
            Push.TAG,
            """
            [PushImpl::registerToken]
            remotePush     : $remotePush
            remotePushType : $remotePushType
            logMessage     : $logMessage
            
        """.trimIndent()
        )

        // Taken here, outside the callback, and used in the callback's result log.
        val methodFullName = LoggerImpl.getCallMethodName(2)

        // Under the under-13 age gate nothing is sent and isRequireSendToken keeps its prior
        // value.
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            LoggerImpl.i(Push.TAG, "[registerToken] Push can't use because of age gate under 13 rule.")
            return
        }

        // The flag starts as the negation of what tokens returns and is then overwritten by the
        // callback from the response, so a failed response leaves it true and the next onStart
        // sends again.
        isRequireSendToken = !PushNetwork.tokens(
            cachedAccount, remotePush,
            remotePushType, logMessage
        ) { tokens: Tokens ->
            isRequireSendToken = !tokens.response.isSuccess
            LoggerImpl.apiCallbackLog(
                Push.TAG, methodFullName,
                tokens.response.result.toString()
            )
        }
    }

    companion object {
        private val externalBaseRemotePushMap: HashMap<PushImpl.RemotePushType, BaseRemotePush> =
            HashMap()

        /**
         * Other types give null even if a provider was stored for them with
         * setExtensionRemotePush.
         */
        fun getInstance(remotePushType: PushImpl.RemotePushType): BaseRemotePush? {
            return when (remotePushType) {
                PushImpl.RemotePushType.FCM,
                PushImpl.RemotePushType.FA2U -> {
                    externalBaseRemotePushMap[remotePushType]
                }

                else -> null
            }
        }

        fun setExtensionRemotePush(
            remotePushType: PushImpl.RemotePushType,
            remotePush: BaseRemotePush
        ) {
            // A later call for the same type replaces the earlier provider.
            externalBaseRemotePushMap[remotePushType] = remotePush
        }
    }
}
