/*
 * Coordinates push notifications: one object holds the remote push providers, forwards activity
 * lifecycle and account events to each of them, and stores push settings as strings through
 * Property. The provider list is built once, the first time the object is touched: FCM, then
 * either FA2U or ADM depending on the build flag. Public calls first check the under-13 age gate,
 * then require AuthImpl to be initialized or AuthV4Impl to be set up, and only then read or write
 * settings or register tokens. Local push calls run on a background coroutine scope and go to
 * LocalPushProviderAdapter. initialize runs the agreement migration first and initializes the
 * providers only from its callback.
 */
package com.galvivo.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Product
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.Push.TAG
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl as Logger
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.push.adm.ADM
import com.galvivo.push.local.provider.LocalPushProviderAdapter
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PushImpl {
    /**
     * Fallback sender IDs, set by setSenderIDs. initialize uses them only when its own senderIDs
     * argument is null, so setSenderIDs must run before initialize for them to apply.
     */
    var senderIDsList: Array<String>? = null

    /**
     * Holds the listener passed to setC2SPushCallback, replacing any earlier one; null clears it.
     */
    var c2sPushCallback: PushCallback? = null

    /**
     * Providers that receive every token registration and lifecycle call, in insertion order. FCM
     * is always first when its instance exists.
     */
    var remotePushList = ArrayList<BaseRemotePush>()

    /**
     * With a SupervisorJob, a failing local push coroutine does not cancel the scope, so later
     * launches on it still run.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)

    /**
     * Runs on first access to PushImpl. A null getInstance result leaves that type out of the
     * list.
     */
    init {
        BaseRemotePush.getInstance(RemotePushType.FCM)?.let { push ->
            remotePushList.add(push)
        }

        if (Product.isFacebookCloudBuild()) {
            BaseRemotePush.getInstance(RemotePushType.FA2U)?.let { push ->
                remotePushList.add(push)
            }
        } else {
            // In non-cloud builds ADM is built directly from Configuration.context, so that
            // context must be set before PushImpl is first accessed.
            remotePushList.add(ADM(Configuration.context.applicationContext, RemotePushType.ADM))
        }
    }

    /**
     * Fills in the agreement flags from the server when none are stored locally, then always calls
     * callback. This happens on success, on failure, and at once when a value already exists. A
     * server agreementNotice or agreementNight of 1 becomes "true", and any other value becomes
     * "false".
     */
    private fun migration(cachedAccount: HiveAccount?, callback: () -> Unit) {
        var isAgree = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE)
        if (isAgree.isNullOrBlank()) {
            Logger.i(TAG, "[getRemotePush] migration...")
            PushNetwork.agreementInfo(cachedAccount) {
                if (it.response.isSuccess) {
                    // Reads the value again because setRemotePush or onAgreement may have stored a
                    // choice while the request was pending. In that case the local choice is kept
                    // and the server values are dropped.
                    isAgree = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE)
                    if (isAgree.isNullOrBlank()) {
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, if(it.response.agreementNotice == 1) "true" else "false")
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, if(it.response.agreementNight == 1) "true" else "false")
                        Property.INSTANCE.writeProperties()
                        Logger.i(TAG, "[getRemotePush] migration success.")
                    }
                }
                callback()
            }
        } else {
            callback()
        }
    }

    /**
     * Only stores the array. Nothing is registered until initialize runs.
     */
    fun setSenderIDs(senderIDs: Array<String>?) {
        Logger.i(TAG, "[setSenderIDs]")
        senderIDsList = senderIDs
    }

    /**
     * Checks, in order, the age gate, initialization, then a null localPush; each failure calls cb
     * with no data. On success the callback comes from LocalPushProviderAdapter, not from here.
     * All of this runs on Dispatchers.Default, so cb is called off the main thread.
     */
    fun registerLocalPush(localPush: Push.LocalPush?, cb: Push.LocalPushListener?) {
        scope.launch {
            val methodName = Logger.getCallMethodName(2)
            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                val message = "[registerLocalPush] Push can't use because of age gate under 13 rule."
                Logger.i(TAG, message)
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
                Logger.apiCallbackLog(TAG, methodName, result.toString())
                cb?.onRegisterLocalPush(result, null)
                return@launch
            }

            if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
                cb?.onRegisterLocalPush(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""),null)
                return@launch
            }

            if (localPush == null) {
                val message = "No LocalPush Data"
                Logger.i(TAG, message)
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParamLocalPush,message)
                Logger.apiCallbackLog(TAG, methodName, result.toString())
                cb?.onRegisterLocalPush(result, null)
                return@launch
            }
            LocalPushProviderAdapter.getInstance().registerLocalPush(localPush, cb)
            Logger.apiCallbackLog(TAG, methodName, ResultAPI().toString())
        }
    }

    /**
     * Runs in the background scope and does nothing when the age gate applies; no result is
     * reported to the caller.
     */
    fun unregisterLocalPush(noticeID: Int) {
        scope.launch {
            Logger.i(TAG, "[unregisterLocalPush]")
            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                Logger.i(TAG, "[unregisterLocalPush] Push can't use because of age gate under 13 rule.")
                return@launch
            }
            LocalPushProviderAdapter.getInstance().unregisterLocalPush(noticeID)
        }
    }

    /**
     * Same background flow as unregisterLocalPush, passing the whole ID list (possibly null) to
     * the adapter.
     */
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        scope.launch {
            Logger.i(TAG, "[unregisterLocalPushs]")
            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                Logger.i(TAG, "[unregisterLocalPushs] Push can't use because of age gate under 13 rule.")
                return@launch
            }
            LocalPushProviderAdapter.getInstance().unregisterLocalPushes(noticeIDs)
        }
    }

    /**
     * Same background flow and age gate as unregisterLocalPush, clearing every local push through
     * the adapter.
     */
    fun unregisterAllLocalPush() {
        scope.launch {
            Logger.i(TAG, "[unregisterAllLocalPush]")
            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                Logger.i(TAG, "[unregisterAllLocalPush] Push can't use because of age gate under 13 rule.")
                return@launch
            }
            LocalPushProviderAdapter.getInstance().unregisterAllLocalPush()
        }
    }

    /**
     * Sets both while-running flags to "true" or "false". Unlike setForegroundPush, no
     * writeProperties call follows the update.
     */
    fun setOperationOnRunning(isOn: Boolean) {
        Logger.i(TAG, "[setOperationOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, true.toString())
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, true.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, false.toString())
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, false.toString())
        }
    }

    /**
     * Updates only the remote while-running flag; no writeProperties call follows.
     */
    fun setOperationRemotePushOnRunning(isOn: Boolean) {
        Logger.i(TAG, "[setOperationRemotePushOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, true.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, false.toString())
        }
    }

    /**
     * Updates only the local while-running flag; no writeProperties call follows.
     */
    fun setOperationLocalPushOnRunning(isOn: Boolean) {
        Logger.i(TAG, "[setOperationLocalPushOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, true.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, false.toString())
        }
    }

    /**
     * Returns 1 or 0. A missing or empty value counts as on. Otherwise only the exact string
     * "true" gives 1, so a stored "false" or "TRUE" gives 0.
     */
    fun getOperationRemotePushOnRunning(): Int {
        Logger.i(TAG, "[getOperationRemotePushOnRunning]")
        val isOn = Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING)
        return if (isOn.isNullOrEmpty()) {
            1 // defualt on
        } else {
            if (Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING).equals(true.toString())) 1 else 0
        }
    }

    /**
     * Same mapping as getOperationRemotePushOnRunning, applied to the local flag.
     */
    fun getOperationLocalPushOnRunning(): Int {
        Logger.i(TAG, "[getOperationLocalPushOnRunning]")
        val isOn = Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING)
        return if (isOn.isNullOrEmpty()) {
            1 // defualt on
        } else {
            if (Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING).equals(true.toString())) 1 else 0
        }
    }

    /**
     * Returns a stored agreement flag and also registers tokens for providers that report
     * isRequireSendToken, tagged "getPush". A missing key reads as "false". Age gate or missing
     * initialization returns false without registering.
     */
    fun getRemotePush(infoType: RemotePushInfoType): Boolean {
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            Logger.i(TAG, "[getRemotePush] Push can't use because of age gate under 13 rule.")
            return false
        }

        if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
            Logger.i(TAG, "[getRemotePush] Need to initialize or setup the SDK first.")
            return false
        }
        remotePushList.forEach {
            if (it.isRequireSendToken) it.registerToken(null, "getPush")
        }

        // toBoolean is true only for "true" in any letter case; any other stored text gives false.
        return when (infoType) {
            RemotePushInfoType.Notice -> {
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, false.toString()).toBoolean()
            }
            RemotePushInfoType.Night -> {
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, false.toString()).toBoolean()
            }
        }
    }

    /**
     * On failure, cb is called at once on the calling thread. On success, the stored notice and
     * night flags, defaulting to false, are posted to the main looper. Token registration for
     * providers that need it starts on the calling thread after the post is queued and does not
     * wait for the callback.
     */
    fun getRemotePush(cb: Push.RemotePushListener?) {
        val methodName = Logger.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[getRemotePush] Push can't use because of age gate under 13 rule."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            Logger.apiCallbackLog(TAG, methodName, result.toString())
            cb?.onPushToken(result, null)
            return
        }

        if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
            val message = "[getRemotePush] Need to initialize or setup the SDK first."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, "")
            Logger.apiCallbackLog(TAG, methodName, result.toString())
            cb?.onPushToken(result, null)
            return
        }

        val isNoticeAgree = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, false.toString())?.toBoolean() ?: false
        val isNightAgree = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, false.toString())?.toBoolean() ?: false
        val remotePush = Push.RemotePush(isNoticeAgree, isNightAgree)
        Logger.apiCallbackLog(TAG, methodName, ResultAPI().toString())
        Handler(Looper.getMainLooper()).post {
            cb?.onPushToken(ResultAPI(), remotePush)
        }
        remotePushList.forEach {
            if (it.isRequireSendToken) it.registerToken(null, "getPush")
        }
    }

    /**
     * Validates, persists the two agreement flags and registers them with every provider, then
     * calls cb on the calling thread. Every error callback gets a null RemotePush. Failures are
     * logged only when a cb is present.
     */
    fun setRemotePush(remotePush: Push.RemotePush?, cb: Push.RemotePushListener?) {
        val methodName = Logger.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[setRemotePush] Push can't use because of age gate under 13 rule."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            cb?.run {
                Logger.apiCallbackLog(TAG, methodName, result.toString())
                onPushToken(result, null)
            }
            return
        }

        if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
            val message = "[setRemotePush] Need to initialize or setup the SDK first."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, "")
            cb?.run {
                Logger.apiCallbackLog(TAG, methodName, result.toString())
                onPushToken(result,null)
            }
            return
        }

        if (remotePush == null) {
            val message = "[setRemotePush] No pushToken"
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParamRemotePush, "Invalid Param (RemotePush)")
            cb?.run {
                Logger.apiCallbackLog(TAG, methodName, result.toString())
                onPushToken(result, remotePush)
            }
            return
        }

        innerSetRemotePush(remotePush, "setPush")
        cb?.onPushToken(ResultAPI(), remotePush)
    }

    /**
     * Saves both flags, writes the properties, then calls registerToken on every provider with the
     * new values and the caller tag. Unlike getRemotePush, it does not check isRequireSendToken
     * first.
     */
    private fun innerSetRemotePush(remotePush: Push.RemotePush?, lastCaller : String) {
        if (remotePush == null) return
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, (remotePush.isAgreeNotice).toString())
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, (remotePush.isAgreeNight).toString())
        Property.INSTANCE.writeProperties()
        remotePushList.forEach {
            it.registerToken(remotePush, lastCaller)
        }
    }

    /**
     * Returns 0 or 1 and rewrites stored values that are neither. Missing or empty returns 1
     * without writing. Stored "0" or "1" is returned as is. Stored "2" is saved as "0" and returns
     * 0. Anything else, including "3" from USE_TRUE_FROM_C2S or unreadable text, is saved as "1"
     * and returns 1.
     */
    fun getPush(): Int {
        Logger.i(TAG, "[getPush]")
        val push = Property.INSTANCE.getValue(PushKeys.USE_PUSH)
        return when {
            push.isNullOrEmpty() -> UsePushType.USE_TRUE.value
            else -> when (push) {
                UsePushType.USE_FALSE.value.toString() -> {
                    Logger.i(TAG, "[getPush] save 0")
                    UsePushType.USE_FALSE.value
                }
                UsePushType.USE_TRUE.value.toString() -> {
                    Logger.i(TAG, "[getPush] save 1")
                    UsePushType.USE_TRUE.value
                }
                UsePushType.USE_FALSE_FROM_C2S.value.toString() -> {
                    Logger.i(TAG, "[getPush] save 0 (convert 2 to 0)")
                    Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_FALSE.value
                }
                else -> {
                    Logger.i(TAG, "[getPush] save 1 (convert other to 1)")
                    Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_TRUE.value
                }
            }
        }
    }

    /**
     * Only 0 or 2 are stored as "0". Any other int, for example 3 or -1, is stored as "1". The
     * properties are always written.
     */
    fun setPush(status: Int) {
        Logger.i(TAG, "[setPush] set value : $status")
        if (status == UsePushType.USE_FALSE.value || status == UsePushType.USE_FALSE_FROM_C2S.value) {
            Logger.i(TAG, "[setPush] set value, convert to 0")
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_FALSE.value.toString())
        } else {
            Logger.i(TAG, "[setPush] set value, convert to 1")
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    /**
     * Reports the two while-running flags, each defaulting to true when missing. Age gate and
     * initialization failures give a null setting.
     */
    fun getForegroundPush(cb: Push.PushSettingListener?) {
        val methodName = Logger.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[getForegroundPush] Push can't use because of age gate under 13 rule."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            Logger.apiCallbackLog(TAG, methodName, result.toString())
            cb?.onPushSetting(result,null)
            return
        }

        if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
            cb?.onPushSetting(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""),null)
            return
        }
        val isRemoteEnabledOnRunning: Boolean =
            Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, true.toString()).toBoolean()
        val isLocalEnabledOnRunning: Boolean =
            Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, true.toString()).toBoolean()
        val result = Push.PushSetting(isRemoteEnabledOnRunning, isLocalEnabledOnRunning)
        cb?.onPushSetting(ResultAPI(), result)
    }

    /**
     * Stores and writes both flags, then calls getForegroundPush so cb receives the values read
     * back from storage. Both checks therefore run a second time.
     */
    fun setForegroundPush(
        pushSetting: Push.PushSetting,
        cb: Push.PushSettingListener?
    ) {
        val methodName = Logger.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[setForegroundPush] Push can't use because of age gate under 13 rule."
            Logger.i(TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            Logger.apiCallbackLog(TAG, methodName, result.toString())
            cb?.onPushSetting(result,null)
            return
        }
        if(!AuthImpl.isInitialize && !AuthV4Impl.isSetup){
            cb?.onPushSetting(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""),null)
            return
        }
        Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, pushSetting.isRemotePushEnabledWhileRunning.toString())
        Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, pushSetting.isLocalPushEnabledWhileRunning.toString())
        Property.INSTANCE.writeProperties()
        getForegroundPush(cb)
    }

    /**
     * Same normalization as getPush, applied to the sound flag. A missing value gives 1; "2" is
     * saved as "0"; other unknown values are saved as "1".
     */
    fun getSound(): Int {
        Logger.i(TAG, "[getSound]")
        val sound = Property.INSTANCE.getValue(PushKeys.USE_SOUND)
        return when {
            sound.isNullOrEmpty() -> UsePushType.USE_TRUE.value
            else -> when (sound) {
                UsePushType.USE_FALSE.value.toString() -> {
                    Logger.i(TAG, "[getSound] save 0")
                    UsePushType.USE_FALSE.value
                }
                UsePushType.USE_TRUE.value.toString() -> {
                    Logger.i(TAG, "[getSound] save 1")
                    UsePushType.USE_TRUE.value
                }
                UsePushType.USE_FALSE_FROM_C2S.value.toString() -> {
                    Logger.i(TAG, "[getSound] save 0 (convert 2 to 0)")
                    Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_FALSE.value
                }
                else -> {
                    Logger.i(TAG, "[getSound] save 1 (convert other to 1)")
                    Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_TRUE.value
                }
            }
        }
    }

    /**
     * Same mapping as setPush: 0 or 2 store "0", anything else stores "1", and the properties are
     * always written.
     */
    fun setSound(status: Int) {
        Logger.i(TAG, "[setSound] set value : $status")
        if (status == UsePushType.USE_FALSE.value || status == UsePushType.USE_FALSE_FROM_C2S.value) {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    /**
     * Same normalization as getPush, applied to the vibration flag.
     */
    fun getVib(): Int {
        Logger.i(TAG, "[getVib]")
        val vib = Property.INSTANCE.getValue(PushKeys.USE_VIB)
        return when {
            vib.isNullOrEmpty() -> UsePushType.USE_TRUE.value
            else -> when (vib) {
                UsePushType.USE_FALSE.value.toString() -> {
                    Logger.i(TAG, "[getVib] save 0")
                    UsePushType.USE_FALSE.value
                }
                UsePushType.USE_TRUE.value.toString() -> {
                    Logger.i(TAG, "[getVib] save 1")
                    UsePushType.USE_TRUE.value
                }
                UsePushType.USE_FALSE_FROM_C2S.value.toString() -> {
                    Logger.i(TAG, "[getVib] save 0 (convert 2 to 0)")
                    Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_FALSE.value
                }
                else -> {
                    Logger.i(TAG, "[getVib] save 1 (convert other to 1)")
                    Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
                    Property.INSTANCE.writeProperties()
                    UsePushType.USE_TRUE.value
                }
            }
        }
    }

    /**
     * Same mapping as setPush, applied to the vibration flag.
     */
    fun setVib(status: Int) {
        Logger.i(TAG, "[setVib] set value : $status")
        if (status == UsePushType.USE_FALSE.value || status == UsePushType.USE_FALSE_FROM_C2S.value) {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_FALSE.value.toString())
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, UsePushType.USE_TRUE.value.toString())
        }

        Property.INSTANCE.writeProperties()
    }

    fun setC2SPushCallback(cb: PushCallback?) {
        Logger.i(TAG, "[setC2SPushCallback]")
        c2sPushCallback = cb
    }

    /**
     * Passes cb straight to PushConfig.sendReceivedPushWithCallback; nothing is checked or stored
     * here.
     */
    fun sendPushCallback(cb: PushCallback?) {
        Logger.i(TAG, "[sendPushCallback]")

        PushConfig.sendReceivedPushWithCallback(cb)
    }

    /**
     * Always reads the FCM key, whichever providers are in the list; returns null when nothing is
     * stored.
     */
    fun getRegistrationId(): String? {
        Logger.i(TAG, "[getRegistrationId]")

        return Property.INSTANCE.getValue(PushKeys.REGID_FCM)
    }

    /**
     * Maps each provider type to its own stored ID key, with "" when the key is missing. The when
     * has no else, so a new RemotePushType needs a branch here.
     */
    internal fun getRegisterdId(remotePushType: RemotePushType): String? {
        return when (remotePushType) {
            RemotePushType.FCM -> {
                Property.INSTANCE.getValue(PushKeys.REGID_FCM, "")
            }
            RemotePushType.ADM -> {
                Property.INSTANCE.getValue(PushKeys.REGID_AMAZON, "")
            }
            RemotePushType.FA2U -> {
                Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK, "")
            }
        }
    }

    /**
     * Re-registers every provider's token with no agreement data, tagged "updateServerId", without
     * checking the age gate or initialization.
     */
    fun onUpdateServerId() {
        this@PushImpl.remotePushList.forEach {
            it.registerToken(null, "updateServerId")
        }
    }

    /**
     * Same re-registration as onUpdateServerId, tagged "updateGameLanguage".
     */
    fun onUpdateGameLanguage() {
        this@PushImpl.remotePushList.forEach {
            it.registerToken(null, "updateGameLanguage")
        }
    }

    /**
     * Forwards to each provider in list order.
     */
    fun onStart(activity: Activity) {
        this@PushImpl.remotePushList.forEach {
            it.onStart(activity)
        }
    }

    fun onResume(activity: Activity) {
        // Before the providers see the resume, clears every notification this app has posted and
        // resets the badge. The safe cast leaves the manager null when the service is not a
        // NotificationManager, and then only the cancel is skipped.
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancelAll()
        com.galvivo.push.PushConfig.clearBadge(activity)
        this@PushImpl.remotePushList.forEach {
            it.onResume(activity)
        }
    }

    /**
     * Forwards to each provider in list order.
     */
    fun onPause(activity: Activity) {
        this@PushImpl.remotePushList.forEach {
            it.onPause(activity)
        }
    }

    /**
     * Forwards to each provider in list order.
     */
    fun onStop(activity: Activity) {
        this@PushImpl.remotePushList.forEach {
            it.onStop(activity)
        }
    }

    /**
     * Forwards the possibly null intent to each provider.
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        this@PushImpl.remotePushList.forEach {
            it.onNewIntent(activity, intent)
        }
    }

    /**
     * Forwards the possibly null saved state to each provider.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        this@PushImpl.remotePushList.forEach {
            it.onCreate(activity, savedInstanceState)
        }
    }

    /**
     * Providers get onDestroy with no arguments; the activity is not passed on.
     */
    fun onDestroy(activity: Activity) {
        this@PushImpl.remotePushList.forEach {
            it.onDestroy()
        }
    }

    /**
     * Forwards the logout to each provider.
     */
    fun onLogout() {
        this@PushImpl.remotePushList.forEach {
            it.onLogout()
        }
    }

    /**
     * Forwards the login to each provider.
     */
    fun onLogin() {
        this@PushImpl.remotePushList.forEach {
            it.onLogin()
        }
    }

    /**
     * Providers are initialized inside the migration callback. This may run later, after the
     * agreement network reply, so they start with the migrated flags already stored. The success
     * log is written whether or not migration got a server reply.
     */
    fun initialize(senderIDs: Array<String>?, cachedAccount: HiveAccount?) {
        Logger.dL(TAG, "[PushImpl::initialize] cachedAccount : $cachedAccount")
        val methodName = Logger.getCallMethodName(2)
        this@PushImpl.migration(cachedAccount) {
            this@PushImpl.remotePushList.forEach {
                it.initialize(senderIDs ?: this@PushImpl.senderIDsList, cachedAccount)
            }
            Logger.apiCallbackLog(TAG, methodName, "Success")
        }
    }

    // BEGIN [INNER AGREEMENT CALLBACK] ------------------------------------------------------
    fun onAgreement(isAgreement: Boolean, remotePush: Push.RemotePush?) {
        // A null remotePush ends the call before anything is stored. When the agreement was shown
        // (isAgreement true), its values always replace the stored flags and are registered,
        // tagged "agreement".
        Logger.i(TAG, "[onAgreement] showed : $isAgreement, remotePush : $remotePush")
        if(remotePush == null) return

        if(isAgreement){
            innerSetRemotePush(remotePush, "agreement")
        } else { // not shown: apply only when no agreement has been stored yet
            // The sentinel default tells a missing key apart from a stored value. Any existing
            // notice flag, even "false", keeps this path from overwriting it.
            if(Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "notFoundKey") == "notFoundKey") {
                innerSetRemotePush(remotePush, "agreement")
            }
        }
    }
    // END [INNER AGREEMENT CALLBACK] --------------------------------------------------------

    enum class LocalPushType {
        ANDROID_DEFAULT,
        FACEBOOK_APP2USER
    }

    interface PushCallback {
        fun onReceivedGCMPush(pushID: Int, remainPushCallback: Int)
        fun onReceivedLocalPush(pushID: Int, remainPushCallback: Int)
    }

    /**
     * Values are stored as their decimal strings. USE_FALSE_FROM_C2S is read back as 0.
     * USE_TRUE_FROM_C2S has no branch of its own, so readers store it as 1.
     */
    enum class UsePushType(val value: Int) {
        USE_FALSE(0),
        USE_TRUE(1),
        USE_FALSE_FROM_C2S(2),
        USE_TRUE_FROM_C2S(3)
    }

    /**
     * getRegisterdId maps each of these to a separate stored ID key.
     */
    enum class RemotePushType {
        FCM,
        ADM,
        FA2U
    }

    /**
     * Chooses which stored agreement flag the Boolean getRemotePush returns.
     */
    enum class RemotePushInfoType {
        Notice,
        Night
    }

}
