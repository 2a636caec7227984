/*
 * Holds the process-wide authentication state and implements the public auth calls, each of which
 * checks its preconditions (listener present, `isSetup`, `isInProgressSign`, a signed-in
 * `playerInfo`) before handing work to a provider adapter, to `AuthV4Network` or to a
 * `HiveUiActivity` screen. Results come back through the `on*Finish` methods, which update the
 * shared flags and post the listener call to `mainLooperHandler`, so callers get results on the
 * main thread. The setup helpers are suspend functions that resume a `CancellableContinuation`,
 * with true to go on or false after reporting failure through `onSetupFail`. `processSignInType`
 * then reports through `onSetupFinish`. Assigning `playerInfo` always rebuilds
 * `HiveLifecycle.account`, and `isInProgressSign` must be cleared by a finishing path, or every
 * later sign-in style call is refused.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4MaintenanceActionType
import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4ShowTermsListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.TAG
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.AuthV4InProgress
import com.galvivo.ResultAPI.Code.AuthV4InvalidParam
import com.galvivo.ResultAPI.Code.AuthV4InvalidSavedPlayerInfo
import com.galvivo.ResultAPI.Code.AuthV4JsonException
import com.galvivo.ResultAPI.Code.AuthV4NotInitialized
import com.galvivo.ResultAPI.Code.AuthV4SessionExist
import com.galvivo.ResultAPI.Code.AuthV4SessionNotExist
import com.galvivo.ResultAPI.Companion.INVALID_PARAM
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Android.HW_IDS_ADVERTISING_ID
import com.galvivo.base.Android.HW_IDS_ANDROID_ID
import com.galvivo.base.Android.HW_IDS_DEVICE_MODEL
import com.galvivo.base.Android.HW_IDS_DEVICE_TOKEN
import com.galvivo.base.Android.HW_IDS_IMEI
import com.galvivo.base.Android.HW_IDS_IS_LIMIT_AD_TRACKING
import com.galvivo.base.Android.HW_IDS_MCC
import com.galvivo.base.Android.HW_IDS_MDN
import com.galvivo.base.Android.HW_IDS_MNC
import com.galvivo.base.Android.HW_IDS_VENDOR_ID
import com.galvivo.base.DataModel
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.push.PushImpl
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.authv4.Idp
import com.prilerex.hiveprotocol.provision.AddDownload
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.prilerex.hiveprotocol.provision.Integration
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * AuthV4 module Impl Class.
 *
 * @suppress Internal Hive
 */
internal object AuthV4Impl {

    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    /**
     * Each context carries its own `SupervisorJob`, so a failing child coroutine launched on it
     * does not cancel its siblings or the shared job.
     */
    internal val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    internal val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()

    /**
     * Cleared by `processGetIDPList` and recomputed from `idpList` in `processSignInType`, so it
     * is only meaningful once setup has reached that step.
     */
    var hasGoogleProvider = false
        private set
    /**
     * Set from `onSetupFinish` to whether a saved player could be restored, set true after a
     * successful sign-in, and cleared by sign-out and `memoryReset`.
     */
    var isAutoSignIn = false
        private set

    /**
     * Gate checked by nearly every public entry point here. `onSetupFinish` sets it on a
     * successful setup result, and nothing in this object sets it back to false.
     */
    var isSetup: Boolean = false

    internal var isInProgressSetup = false
    /**
     * Mutual-exclusion flag for sign-in, connect, disconnect, conflict handling and sign-out. A
     * call made while it is true fails at once with `AuthV4InProgress`, so every path that sets it
     * needs a path that clears it.
     */
    internal var isInProgressSign = false
    internal var isInProgressTerms = false

    /**
     * Receives the final setup result from `onSetupFinish` or `onSetupFail` on the main thread.
     * While it is null those results are dropped without error.
     */
    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null

    /**
     * Every assignment, including null, recomputes `accountV4` and pushes it into
     * `HiveLifecycle.account`. Because `accountV4` reads `isSetup`, an assignment before setup
     * finishes yields an account with all fields null.
     */
    var playerInfo: AuthV4.PlayerInfo? = null
        set(newPlayerInfo) {
            field = newPlayerInfo
            HiveLifecycle.account = accountV4
        }
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    /**
     * Runs `setup` on the Default dispatcher, off the caller's thread. It shares the supervisor
     * job of `defaultDispatcher`.
     */
    private val setupScope = CoroutineScope(defaultDispatcher)
    /**
     * Replaced only when the IDP list request succeeds. `processSignInType` reads it to decide
     * whether setup can succeed without a saved player and to set `hasGoogleProvider`.
     */
    var idpList: ArrayList<AuthV4.ProviderType> = ArrayList()
        private set

    /**
     * The other player involved in a conflict. `resolveConflict`, `selectConflict` and
     * `showConflictSelection` read it, and it is cleared by the switch branch of `selectConflict`
     * and by `memoryReset`.
     */
    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    /**
     * Listener callbacks are posted through this handler, because the network and provider
     * callbacks that end these flows may arrive on background threads.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    /**
     * The callback runs once the policy step is over (policy page closed, or nothing to show).
     */
    internal fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, "GDPR", CheckGdprAgreementCallback(callback))
    }

    /**
     * Suspends until `AuthV4CheckPermissionListener` resumes the continuation with its Boolean.
     * The flow is started with the application-level `Configuration.context`, not an activity. If
     * the listener never resumes, the caller stays suspended until its coroutine is cancelled.
     */
    internal suspend fun checkPermission(): Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG,"[Setup. Android permission check]")
        CheckPermission.launchFlow(Configuration.context, AuthV4CheckPermissionListener(cont))
    }

    /**
     * Compares this run's detection with the persisted "EmulatorDetector" and "EmulatorCause"
     * values and sends an analytics log only when that state changes. Nothing saved and something
     * detected saves both and logs. A saved name with nothing detected empties the cause and logs
     * the old name. The same name with a new cause updates the cause. A different name overwrites
     * both. Example: saved "X"/"a" with detected "X"/"b" stores cause "b" and sends one log ("X",
     * "b"). If nothing is saved and nothing is detected, or name and cause both match, nothing
     * happens.
     */
    internal fun checkEmulator() {

        val saveDetect   = Property.INSTANCE.getValue("EmulatorDetector","")
        val saveCause   =  Property.INSTANCE.getValue("EmulatorCause", "")
        val activity = HiveActivity.getRecentActivity()
        val detector = EmulatorDetector(activity)

        try {
            val emulatorFindResult = detector.checkEmulator()
            // Only in logging builds is the detection cause copied to the clipboard and the
            // emulator name toasted, both on the main thread because UI calls need it.
            if (null != emulatorFindResult && Configuration.useLog) {
                Android.runOnMainThread {
                    Android.copyToClipboard(activity, "EmulatorDetector", emulatorFindResult.cause)
                    Toast.makeText(activity, emulatorFindResult.emulatorName, Toast.LENGTH_LONG)
                        .show()
                }
            }
            // A first detection is recorded and logged once. Later runs compare against this saved
            // pair, so the same result does not log again.
            if (saveDetect.isEmpty() && emulatorFindResult != null) {
                Property.INSTANCE.setValue(
                    "EmulatorDetector",
                    emulatorFindResult.emulatorName
                )
                Property.INSTANCE.setValue("EmulatorCause", emulatorFindResult.cause)

                AnalyticsImpl.sendClientEmulatorBaseDataLog(
                    emulatorFindResult.emulatorName,
                    emulatorFindResult.cause
                )
            } else if (saveDetect.isNotEmpty() && null == emulatorFindResult) {
                Property.INSTANCE.setValue("EmulatorCause", "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(saveDetect, "")
                Property.INSTANCE.setValue("EmulatorDetector", saveDetect)
            } else if (saveDetect.isNotEmpty() && null != emulatorFindResult) {
                if (saveDetect == emulatorFindResult.emulatorName) {
                    if(saveCause != emulatorFindResult.cause){
                        Property.INSTANCE.setValue("EmulatorCause", emulatorFindResult.cause)
                        AnalyticsImpl.sendClientEmulatorBaseDataLog(
                            saveDetect,
                            emulatorFindResult.cause
                        )
                    }
                } else {
                    Property.INSTANCE.setValue(
                        "EmulatorDetector",
                        emulatorFindResult.emulatorName
                    )
                    Property.INSTANCE.setValue("EmulatorCause", emulatorFindResult.cause)
                    AnalyticsImpl.sendClientEmulatorBaseDataLog(
                        emulatorFindResult.emulatorName,
                        emulatorFindResult.cause
                    )
                }
            }
        } catch (e: Exception) {
            // An `Exception` from detection or from the property writes is printed and swallowed,
            // so emulator checks do not abort the caller.
            e.printStackTrace()
        }
    }

    /**
     * Both this helper and `callbackCheckBlacklist` log the callback and deliver the result with a
     * null maintenance list. Callers post them to the main looper before invoking them.
     */
    private fun callbackCheckMaintenance(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    private fun callbackCheckBlacklist(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4MaintenanceListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4Maintenance(result, null)
    }

    /**
     * Builds the `AuthV4NeedSignIn` result under `INVALID_SESSION` with the caller's message, for
     * blacklist checks made without a signed-in player.
     */
    private fun callbackCheckBlacklistNeedSignIn(
        logMsg: String,
        fApiName: String,
        listener: AuthV4.AuthV4MaintenanceListener
    ) {
        val resultAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
        listener.onAuthV4Maintenance(resultAPI, null)
    }

    /**
     * Returns a Runnable that callers post to the main looper. It opens a `HiveUiActivity`, and in
     * that activity's `onCreate` shows a `MaintenanceDialog` for `maintenanceInfoList[index]`. The
     * dismiss listener gets the activity, the list and the index together with the caller's
     * listener. An index outside the list throws in `onCreate`. Every caller in this object passes
     * index 0 with a non-empty list.
     */
    internal fun createMaintenanceRunnable(
        index: Int,
        maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
        listener: MaintenanceDialog.OnDismissListener
    ): Runnable {
        LoggerImpl.i(AuthV4.TAG,"[Setup : $index. process Maintenance : create Maintenance Runnable]")
        return Runnable {
            HiveUiActivity.launch(HiveActivity.getRecentActivity(), Intent().apply {
                // The sensor variant of the current orientation lets the device flip within
                // portrait or landscape while keeping the screen from switching between the two
                // under the dialog.
                val orientation =
                    if (Util.isPortrait(HiveActivity.getRecentActivity()))
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                putExtra("hive_ui_activity_orientation", orientation)
            }, object : OnActivityLifecycle() {
                // Assigned in `onCreate` and read in `onDestroy`, so it must be initialised before
                // the activity is destroyed. Otherwise the lateinit access throws.
                lateinit var dialog: MaintenanceDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    val maintenanceInfo = maintenanceInfoList[index]
                    dialog = MaintenanceDialog(activity, maintenanceInfo, MaintenanceDismissListener(activity, maintenanceInfoList, index, listener))
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // When the activity is torn down without `finish` having been requested, the
                    // dialog is dismissed here so it does not outlive its window.
                    if (isCalledFinish.not()) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
        }
    }

    /**
     * Builds a new `HiveAccount` snapshot on every read, with nothing cached. Before setup every
     * field, including `vidType`, is null. After setup `vidType` is "v4", and the player fields
     * stay null while no player is signed in. Example: `playerId` 12345 with no HIVE provider
     * entry gives vid "12345", uid null and uidSession null.
     */
    internal val accountV4: HiveLifecycle.HiveAccount get() {
        val account = HiveLifecycle.HiveAccount()
        if (isSetup) {
            account.vidType = "v4"
            playerInfo?.let {
                // A `playerId` of 0 is treated as no player id, so vid is null rather than "0".
                account.vid = if (it.playerId == 0L) null else it.playerId.toString()
                account.accessToken = it.playerToken
                account.did = it.did
                val providerInfo = it.providerInfoData[AuthV4.ProviderType.HIVE]
                providerInfo?.let { info ->
                    account.uid = info.providerUserId
                    account.uidSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
                }
                // A blank HIVE user id also clears the session, so a session value is reported
                // only together with a uid.
                if (account.uid.isNullOrBlank()) {
                    account.uid = null
                    account.uidSession = null
                }
            } ?: run {
                account.vid = null
                account.accessToken = null
                account.uid = null
                account.did = null
                account.uidSession = null
            }
        } else {
            account.vidType = null
            account.vid = null
            account.accessToken = null
            account.uid = null
            account.did = null
            account.uidSession = null
        }
        return account
    }

    /**
     * These three getProfile helpers share one body: log the callback and deliver the result with
     * a null profile list.
     */
    private fun callbackGetProfile(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun callbackGetProfileOnError(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    private fun callbackGetProfileOnFailure(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4GetProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4GetProfile(result, null)
    }

    /**
     * The three friends-list helpers likewise log and deliver the result with a null map, echoing
     * the requested provider type.
     */
    private fun callbackGetProviderFriendsList(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun callbackGetProviderFriendsListOnError(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    private fun callbackGetProviderFriendsListOnFailure(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        providerType: AuthV4.ProviderType
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onGetProviderFriendsList(result, providerType, null)
    }

    /**
     * Runs on the worker thread started by `getProviderFriendsList`. It waits for the provider's
     * friend ids, asks the server for each id in turn, and merges every response map into
     * `resultUIDtoPID`. It then calls the listener directly on this thread, not through the main
     * looper. Example: `mUids` ["a","b"] produces two requests, one after the other.
     * `playerGetIdpUidLatch` starts at 2 and reaches 0, and a later response overwrites an earlier
     * entry with the same key. Interrupted waits are printed and the method continues.
     */
    private fun requestProviderFriendsIdpUids(
        getProviderFriendsListLatch: CountDownLatch,
        mUids: ArrayList<String>,
        info: AuthV4.PlayerInfo,
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        fApiName: String
    ) {
        /* get Idp from each providerUid */
        try {
            LoggerImpl.w(AuthV4.TAG," Wait Get Profiles..")
            // Normally already at zero, because the thread that calls this method awaited the same
            // latch first.
            getProviderFriendsListLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // With no friend ids the method returns after a warning. No listener call is made from
        // here in that case.
        if (mUids.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG," Get Profile mUids is empty")
            return
        }

        // The loop latch makes each callback finish before the next request starts, so writes to
        // this map do not overlap even though the callbacks may run on another thread.
        val resultUIDtoPID = HashMap<String, Long>()

        val mGetIdByProviderIdLatchCount = mUids.size

        val playerGetIdpUidLatch = CountDownLatch(mGetIdByProviderIdLatchCount)
        // A `CountDownLatch` cannot be reset once it reaches zero, so a fresh single-count latch
        // is stored on `AuthV4Network` before the first request and again after each one.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)

        // request one uid at a time, waiting on the loop latch before the next request
        for (i in mUids.indices) {
            LoggerImpl.iL(AuthV4.TAG," RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG," RUN Intenal playerGetIdpUid")
            AuthV4Network.getIdpUid(info, providerType, mUids[i]
            ) { resultApi, getIdpUid, mapIdpFromProviderUid ->
                LoggerImpl.i(AuthV4.TAG," playerGetIdpUid Done will countdown latch")
                // An empty response map adds nothing. The callback still counts down both latches,
                // so the loop does not stall on a uid the server cannot map.
                if (mapIdpFromProviderUid.isNotEmpty()) {
                    resultUIDtoPID.putAll(mapIdpFromProviderUid)
                }
                LoggerImpl.apiCallbackLog(AuthV4.TAG,fApiName,resultApi.toString())
                playerGetIdpUidLatch.countDown()

                AuthV4Network.GetIdpUidCountDown.loopLatch?.countDown()
            }

            try {
                AuthV4Network.GetIdpUidCountDown.loopLatch?.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if(i<mUids.size) AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        }
        try {
            LoggerImpl.w(AuthV4.TAG," playerGetIdpUid aWait Global? Latch ")
            // Every finished request counted this latch down once, so by this point it has dropped
            // from `mUids.size` to zero.
            playerGetIdpUidLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Reported with a default-constructed `ResultAPI`, the same value `processSignInType`
        // starts from before it checks for errors.
        listener.onGetProviderFriendsList(ResultAPI(), providerType, resultUIDtoPID)
    }

    /**
     * Asks the server to link the provider account to the local player. `ConnectAction` receives
     * the player, adapter, API name and listener so it can end the call.
     */
    internal fun internalConnect(localPlayerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, fApiName: String,  listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG,"[internalConnect]")
        AuthV4Network.connect(localPlayerInfo, provider, ConnectAction(localPlayerInfo, provider, fApiName, listener))
    }

    /**
     * Sends the custom auth key and player string to the server. `CustomSignInProviderCallback`
     * turns the response into the sign-in result for the listener.
     */
    internal fun internalCustomSignInProvider(authKey: String, player: String, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG,"internalCustomSignInProvider")
        AuthV4Network.customAuthSignInIdp(authKey, player, CustomSignInProviderCallback(fApiName, listener))
    }

    /**
     * Used by `selectConflict` when the chosen player is the current one. The server is told to
     * attach the conflicting provider account to the current player.
     */
    private fun internalSelectConflictBind(localPlayerInfo: AuthV4.PlayerInfo,
                                           localRecentConflictPlayerInfo: AuthV4.PlayerInfo,
                                           conflictProviderInfo: AuthV4.ProviderInfo,
                                           fApiName: String,
                                           listener: AuthV4.AuthV4SignInListener
    ) {

        LoggerImpl.i(AuthV4.TAG,"internalSelectConflictBind")

        AuthV4Network.selectIdp(localPlayerInfo, localRecentConflictPlayerInfo,conflictProviderInfo, SelectConflictBindCallback(conflictProviderInfo, fApiName, listener))

    }

    /**
     * Used when the other player is chosen. It logs out every provider of the current player
     * except the conflicting one, clears the stored conflict, and signs in again through the
     * conflicting provider so the session moves to that player. It returns at the first provider
     * type that has no adapter, before any sign-in starts.
     */
    private fun internalSelectConflictSwitch(localPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, fApiName: String,  listener: AuthV4.AuthV4SignInListener){

        LoggerImpl.i(AuthV4.TAG,"internalSelectConflictSwitch")
        for (providerType in localPlayerInfo.providerInfoData.keys){
            if(providerType == conflictProviderInfo.providerType) continue

            val provider = AuthV4ProviderAdapter.getInstance(providerType)
            if (provider == null) {
                LoggerImpl.w(AuthV4.TAG, "[internalSelectConflictSwitch] this provider type is invalid. : $providerType")
                return
            }
            // Logout results are ignored, and the sign-in below starts without waiting for them to
            // complete.
            provider.logout { }
        }

        // Cleared before the new sign-in so a later conflict starts from a clean state.
        recentConflictPlayerInfo = null
        signInProvider(fApiName, conflictProviderInfo.providerType,listener)
    }

    /**
     * The three inquiry helpers share one pattern. If a member session is stored, it is added to
     * `HiveGraph` default data under "peppermint", and then a clear-background `HiveUiActivity` is
     * launched with the matching lifecycle object, which reports to the listener.
     */
    internal fun internalShowChatbotInquiry(
        fApiName: String,
        additionalInfo: String,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener
    ) {
        // The show* entry points fetch this member session from the server first when it is
        // missing or blank, so by this point it is normally present.
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        val chatbotIntent = Intent()
        chatbotIntent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(),
            chatbotIntent,
            ChatbotInquiryLifecycle(additionalInfo, fApiName, listener)
        )
    }

    internal fun internalShowInquiry(fApiName: String, listener: AuthV4.AuthV4ShowInquiryListener) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        val inquiryIntent = Intent()
        inquiryIntent.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), inquiryIntent, InquiryLifecycle(fApiName, listener))
    }

    internal fun internalShowMyInquiry(fApiName: String, listener: AuthV4.AuthV4ShowMyInquiryListener) {
        Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.let { memberSession ->
            HiveGraph.addDefaultData("peppermint", memberSession)
        }
        val myInquiryIntent = Intent()
        myInquiryIntent.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), myInquiryIntent, MyInquiryLifecycle(fApiName, listener))
    }

    /**
     * Gathers app, device, OS and player fields into one JSON object and passes its string form to
     * `ShowProfileLifecycle` together with the target player id. If building the JSON throws,
     * `AuthV4JsonException` is posted to the listener and no screen opens.
     */
    internal fun internalShowProfile(
        fApiName: String,
        activity: Activity,
        playerInfo: AuthV4.PlayerInfo,
        targetPlayerId: Long,
        listener: AuthV4.AuthV4ShowProfileListener
    ) {
        val deviceId = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // Only the HIVE provider entry supplies `user_id`. For players without one this value is
        // null.
        val userId: String? = (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE] as AuthV4.ProviderInfo?)?.providerUserId
        val sessionKey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)

        val postParameter = JSONObject()

        try {
            postParameter.put(
                HiveKeys.KEY_appid,
                ConfigurationImpl.appId
            )
            postParameter.put(HiveKeys.KEY_did, deviceId)
            postParameter.put(HiveKeys.KEY_sdk_version, "4.16.0.5")
            postParameter.put(HiveKeys.KEY_os_version, Android.OSVersion)
            postParameter.put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
            postParameter.put(HiveKeys.KEY_os, Platform.platform)
            postParameter.put(HiveKeys.KEY_device_model, Android.deviceModel)
            postParameter.put(HiveKeys.KEY_country, Android.country)
            postParameter.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            postParameter.put(HiveKeys.KEY_player_id, playerInfo.playerId)
            postParameter.put(HiveKeys.KEY_authorization, playerInfo.playerToken)
            postParameter.put(HiveKeys.KEY_user_id, userId)
            postParameter.put(HiveKeys.KEY_session_key, sessionKey)
            postParameter.put(HiveKeys.KEY_is_ingame, "Y")
        } catch (e: Exception) {
            val message = "[showProfile] invalid post data. $e"
            LoggerImpl.w(
                TAG,
                message
            )
            // The failure is reported through the main looper, like the other showProfile error
            // results.
            val apiResult =
                ResultAPI(INVALID_PARAM, AuthV4JsonException, message)
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(
                    TAG,
                    fApiName,
                    apiResult.toString()
                )
                listener.onAuthV4ShowProfile(apiResult)
            }
            return
        }

        val data = postParameter.toString()
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(
            activity,
            intent,
            ShowProfileLifecycle(targetPlayerId, data, playerInfo, fApiName, listener)
        )
    }

    /**
     * `recaptchaToken` is null when no Google adapter exists. `SignInGuestHandler` receives the
     * server response.
     */
    internal fun internalSignInGuest(fApiName: String, recaptchaToken: String?, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(
            TAG,
            "internalSignInGuest"
        )
        AuthV4Network.signIn(
            recaptchaToken,
            SignInGuestHandler(fApiName, listener)
        )
    }

    /**
     * Used for AUTO sign-in. It resumes the player saved in properties rather than asking a
     * provider.
     */
    private fun internalSignInPlayer(fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(
            TAG,
            "internalSignInPlayer"
        )
        val playerInfo =
            AuthV4.PlayerInfo.Companion.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        // An unreadable saved player is wiped and the change written out, so the next AUTO sign-in
        // sees no session instead of failing the same way again.
        if (playerInfo == null) {
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            val apiResult =
                ResultAPI(
                    INVALID_PARAM,
                    AuthV4InvalidSavedPlayerInfo,
                    "invalid param (not exist saved player info."
                )
            onSignInFinish(
                apiResult,
                null,
                fApiName,
                listener
            )
            return
        }
        AuthV4Network.signInPlayer(
            playerInfo,
            SignInPlayerHandler(playerInfo, fApiName, listener)
        )
    }

    /**
     * Sends the provider's login result to the server. `idpUserToken` and `player` are passed
     * through unchanged, and `SignInProviderHandler` keeps the adapter so it can handle the
     * response.
     */
    internal fun internalSignInProvider(
        provider: AuthV4ProviderAdapter,
        idpUserToken: String?,
        player: String?,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener
    ) {
        LoggerImpl.i(
            TAG,
            "internalSignInProvider"
        )
        AuthV4Network.signInIdp(
            provider,
            idpUserToken,
            player,
            SignInProviderHandler(fApiName, listener, provider)
        )
    }

    internal fun onAgreementFail(resultAPI: ResultAPI) {
        LoggerImpl.i(TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
        onSetupFail(resultAPI)
    }

    /**
     * Applies the terms agreement that matches the current `hiveCountry`. It decodes the base64
     * "agreement" query parameter of that entry's scheme into JSON, turns on the under-13 age gate
     * when flagged, and copies the privacy_list flags into `Android.hwIds`. Parse errors are only
     * logged. The method then registers the system-UI visibility listener and resumes the
     * continuation with true if it is still active.
     */
    private fun onAgreementFinish(agreementJsonArray: JSONArray, cont: CancellableContinuation<Boolean>) {
        LoggerImpl.i(
            TAG,
            "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]"
        )
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)
        val hiveCountry = ConfigurationImpl.hiveCountry
        var termsSchemeStringValue: String? = null

        val length = agreementJsonArray.length()
        if (length > 0) {
            var i = 0
            // The index is incremented before the checks. Example: with length 3 and a match at
            // index 1, `i` is 2 when the loop breaks. With no match the loop stops once `i`
            // reaches 3.
            while (true) {
                val tempAgreementJsonObject = agreementJsonArray.optJSONObject(i++)
                if (tempAgreementJsonObject != null && tempAgreementJsonObject.optString(
                        "type"
                    ) == "terms" && tempAgreementJsonObject.optString("country") == hiveCountry
                ) {
                    termsSchemeStringValue =
                        tempAgreementJsonObject.optString("scheme")
                    break
                }
                if (i >= length) {
                    break
                }
            }
        }

        if (termsSchemeStringValue != null && !termsSchemeStringValue.isBlank()) {
            try {
                val uri: Uri = Uri.parse(termsSchemeStringValue)
                val queryAgreementString: String? = uri.getQueryParameter("agreement")
                var queryAgreementEncodedString: String? = null
                if (queryAgreementString != null) {
                    val queryAgreementByte: ByteArray = queryAgreementString.toByteArray()

                    // Decoded with `StringUtil`'s base64 helper. A null result leaves the string
                    // null and lands in the throw below.
                    val queryAgreementDecodedByte: ByteArray? = with(StringUtil) { queryAgreementByte.toBase64Decode(4) }

                    queryAgreementEncodedString = queryAgreementDecodedByte?.let { String(it) }
                }

                // Throwing sends control to the catch below, which skips both the age gate and the
                // privacy list and only logs the scheme.
                if (queryAgreementEncodedString == null) {
                    throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
                }

                val tempAgreementScheme =
                    JSONObject(queryAgreementEncodedString)

                LoggerImpl.dL(
                    TAG,
                    "[Setup. Agreement Scheme ($hiveCountry) ] : \n" + tempAgreementScheme.toString(
                        4
                    ) + "\n"
                )
                LoggerImpl.dR(
                    TAG,
                    "[Setup. Agreement Scheme ($hiveCountry) ]"
                )

                val tempAgreementSchemeItem = tempAgreementScheme.optJSONObject("item")
                val ageGatePopUpValue: Int? =
                    tempAgreementSchemeItem?.optInt("age_gate_u13")

                // Only the value 1 turns the age gate on. Nothing here turns it off, so it stays
                // on for the rest of the process.
                if (ageGatePopUpValue != null && ageGatePopUpValue == 1) {
                    ConfigurationImpl.setAgeGateU13(true)
                }

                if (tempAgreementSchemeItem != null) {
                    val hwIdsTrackingPartnerJsonObject: JSONObject? =
                        tempAgreementSchemeItem.optJSONObject("privacy_list")
                    // Each of the ten hardware-id keys defaults to false when absent from
                    // privacy_list, so a missing key means that id is not allowed.
                    if (hwIdsTrackingPartnerJsonObject != null) {
                        val hwIdsObject: Android = Android

                        hwIdsObject.hwIds.put(
                            HW_IDS_ANDROID_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_ANDROID_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_IMEI,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_IMEI,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_ADVERTISING_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_ADVERTISING_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_IS_LIMIT_AD_TRACKING,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_IS_LIMIT_AD_TRACKING,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_VENDOR_ID,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_VENDOR_ID,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_DEVICE_TOKEN,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_DEVICE_TOKEN,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_DEVICE_MODEL,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_DEVICE_MODEL,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MDN,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MDN,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MCC,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MCC,
                                false
                            )
                        )
                        hwIdsObject.hwIds.put(
                            HW_IDS_MNC,
                            hwIdsTrackingPartnerJsonObject.optBoolean(
                                HW_IDS_MNC,
                                false
                            )
                        )
                        LoggerImpl.dL(
                            TAG,
                            "Setup. save privacy list : \n" + hwIdsObject.hwIds
                        )
                        LoggerImpl.dR(
                            TAG,
                            "Setup. save privacy list"
                        )
                    }
                }
            } catch (e2: Exception) {
                LoggerImpl.w(
                    TAG,
                    """[Setup. onAgreementFinish exception]
    Target Scheme : $termsSchemeStringValue
    $e2
"""
                )
            }
        }

        // The listener must be installed on the UI thread. The flag records only that a window and
        // decor view existed, not that the posted call has run.
        var isSystemUiListenerSet = false
        val activityWindow = HiveActivity.getRecentActivity().window
        if (activityWindow != null) {
            val decorView = activityWindow.decorView
            if (decorView != null) {
                HiveActivity.getRecentActivity().runOnUiThread {
                    Util.setOnSystemUiVisibilityChangeListener(
                        decorView
                    )
                }
                isSystemUiListenerSet = true
            }
        }

        if (!isSystemUiListenerSet) {
            LoggerImpl.i(
                TAG,
                "setSystemUiVisibility is not call."
            )
        }

        // Resuming a continuation twice throws, and a cancelled one must not be resumed, so the
        // `isActive` check guards both cases.
        if (cont.isActive) {
            cont.resume(true)
        }
    }

    /**
     * Used when no agreement screen is shown. It reloads the agreement data saved earlier,
     * treating blank or invalid JSON as an empty array, so `onAgreementFinish` reapplies the last
     * accepted terms.
     */
    private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
        val savedAgreementJsonArrayValueString: String? =
            Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        var dataAgreementJsonArray: JSONArray

        if (savedAgreementJsonArrayValueString == null || savedAgreementJsonArrayValueString.isBlank()) {
            dataAgreementJsonArray = JSONArray()
        } else {
            dataAgreementJsonArray = try {
                JSONArray(savedAgreementJsonArrayValueString)
            } catch (e: Exception) {
                JSONArray()
            }
        }

        onAgreementFinish(dataAgreementJsonArray, cont)
    }

    /**
     * Merges the screen's results into the stored agreement array. An agreement with a non-blank
     * type or scheme becomes a record that replaces a stored entry of the same type (for "terms",
     * only one with the same country) or is appended. Example: stored [terms/KR, privacy] plus
     * results terms/US and privacy gives [terms/KR, privacy(new), terms/US]. Push consent found in
     * a scheme goes to `PushImpl`.
     */
    internal fun onAgreementUiResult(agreementList: ArrayList<Agreement>?, cont: CancellableContinuation<Boolean>) {
        LoggerImpl.d(
            TAG,
            "[Setup. on agreement result & finish}"
        )
        val savedAgreementJsonArrayValueString: String? =
            Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)

        val dataAgreementJsonArray: JSONArray =
            if (savedAgreementJsonArrayValueString.isNullOrBlank()) {
                JSONArray()
            } else {
                try {
                    JSONArray(savedAgreementJsonArrayValueString)
                } catch (e: Exception) {
                    JSONArray()
                }
            }

        if (agreementList != null) {
            try {
                var need_update = false
                agreementList.forEach {
                    LoggerImpl.d(TAG, "[onAgreementResult] $it")
                    // Entries with neither a type nor a scheme are skipped and do not mark the
                    // data for saving.
                    if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
                        val item = JSONObject()
                        item.put(HiveKeys.KEY_type, it.type)
                        item.put(HiveKeys.KEY_scheme, it.scheme)
                        item.put(HiveKeys.KEY_app_version, Android.appVersion)
                        item.put(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                        item.put(HiveKeys.KEY_country, it.country)
                        item.put(HiveKeys.KEY_language, Android.language)
                        item.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                        var isUpdate = false
                        val size = dataAgreementJsonArray.length()
                        if (size > 0) {
                            var idx = 0
                            while (true) {
                                // `idx` is post-incremented, so the matching entry sits at `idx -
                                // 1`, which is the index overwritten below.
                                val agreementJsonObject = dataAgreementJsonArray.optJSONObject(idx++)
                                if (agreementJsonObject != null && agreementJsonObject.optString(
                                        "type"
                                    ) == it.type
                                ) {
                                    // Terms are kept per country, so a terms result from another
                                    // country is appended rather than replacing the stored one.
                                    isUpdate = if ("terms" == it.type) {
                                        if (agreementJsonObject.optString("country") == it.country) {
                                            // 기존 동의사항 업데이트.
                                            dataAgreementJsonArray.put(idx - 1, item)
                                            true
                                        } else {
                                            false
                                        }
                                    } else {
                                        dataAgreementJsonArray.put(idx - 1, item)
                                        true
                                    }
                                }

                                if (isUpdate) {
                                    break
                                } else {
                                    if (idx >= size) {
                                        break
                                    }
                                }
                            }
                        }
                        if (!isUpdate) {
                            dataAgreementJsonArray.put(item)
                        }

                        // The scheme is parsed only for push consent. A failure here is logged and
                        // does not undo the merge above.
                        try {
                            val uri: Uri = Uri.parse(it.scheme)
                            val queryAgreementString: String? = uri.getQueryParameter("agreement")

                            var tempAgreementScheme: JSONObject? = null
                            val queryAgreementByte: ByteArray? = queryAgreementString?.toByteArray()
                            if (queryAgreementByte != null) {
                                val queryAgreementDecodedByte: ByteArray? =
                                    with(StringUtil) { queryAgreementByte.toBase64Decode() }
                                if (queryAgreementDecodedByte != null) {
                                    tempAgreementScheme = JSONObject(String(queryAgreementDecodedByte))
                                }
                            }
                            if (tempAgreementScheme != null) {
                                val tempAgreementSchemeItem = tempAgreementScheme.optJSONObject("item")

                                // 약관동의창의 체크된 광고성 정보 수신동의 설정값을 수신하여 state 관리 하단(@autopush)
                                if (tempAgreementSchemeItem != null && tempAgreementSchemeItem.has(
                                        "push"
                                    )
                                ) {
                                    PushImpl.onAgreement(
                                        it.show,
                                        Push.RemotePush(
                                            tempAgreementSchemeItem.optBoolean(
                                                "push",
                                                false
                                            ),
                                            tempAgreementSchemeItem.optBoolean(
                                                "night_push",
                                                false
                                            )
                                        )
                                    )
                                }
                            }
                        } catch (e1: Exception) {
                            LoggerImpl.i(
                                TAG,
                                "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e1"
                            )
                        }
                        // Set for every accepted entry, even when its scheme could not be parsed.
                        need_update = true
                    }
                }
                if (dataAgreementJsonArray.length() > 0 && need_update) {
                    Property.INSTANCE.setValue(
                        AuthV4Keys.AGREEMENT_AGREED_DATA,
                        dataAgreementJsonArray.toString()
                    )
                    // Emptying the sent-player list and resetting both sent flags to "false" marks
                    // the merged data as not yet sent to the server.
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "false")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
                    Property.INSTANCE.writeProperties()
                    LoggerImpl.d(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST added."
                    )
                } else {
                    LoggerImpl.w(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST in onAgreementResult, agreement JsonArray length is ZERO"
                    )
                }
            } catch (e3: Exception) {
                LoggerImpl.w(
                    TAG,
                    "AUTHV4_AGREEMENT_REQUEST exception in onAgreementResult: $e3"
                )
            }
        }
        // Recorded even when `agreementList` is null, so "agreed ever" means the agreement screen
        // completed, not that any item changed.
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
        Property.INSTANCE.writeProperties()
        onAgreementFinish(dataAgreementJsonArray, cont)
    }

    /**
     * Logs, then posts the provider-info result to the main looper. A null listener is allowed,
     * and only the log is produced.
     */
    internal fun onCheckProviderFinish(
        result: ResultAPI,
        providerInfo: AuthV4.ProviderInfo?,
        fApiName: String,
        listener: AuthV4.AuthV4CheckProviderListener?
    ) {
        LoggerImpl.i(
            TAG,
            "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo"
        )

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(
                TAG,
                fApiName,
                result.toString()
            )

            if (listener != null) {
                listener.onDeviceProviderInfo(result, providerInfo)
            }
        }
    }

    /**
     * On success with a signed-in player, the report is deferred to `ConnectFinishProfileListener`
     * after a `getProfile` call for the current player id. That call goes through `getProfile`'s
     * own setup and session checks. Every other case reports at once with the given conflict
     * player.
     */
    internal fun onConnectFinish(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4ConnectListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $result\nconflictPlayer: $conflictPlayer")
        LoggerImpl.iR(AuthV4.TAG, "onConnectFinish - \nresult: $result\nconflictPlayer: ${conflictPlayer?.playerId}")

        // Posts the result unchanged. Failures use it, and so does a success that arrives after
        // `playerInfo` has been cleared.
        fun sendError() {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                listener?.onAuthV4Connect(result, conflictPlayer)
            }
        }

        val player = playerInfo
        if (result.isSuccess && player != null) {
            getProfile(arrayListOf(player.playerId), ConnectFinishProfileListener(player, fApiName, listener, conflictPlayer))
            return
        }
        sendError()
    }

    /**
     * Posts the disconnect result to the main looper. A null listener only gets the log.
     */
    internal fun onDisconnectFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4DisconnectListener?) {
        LoggerImpl.i(AuthV4.TAG, "onDisconnectFinish - \nresult: $result")

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4Disconnect(result)
        }
    }

    /**
     * Maps the dialog button to the setup failure code. Example: EXIT becomes
     * `AuthV4MaintenanceActionExit_DoExit`, which makes `onSetupFail` reset memory. DONE becomes
     * `AuthV4MaintenanceActionDone`, which reports failure but keeps memory.
     */
    internal fun onMaintenanceFail(buttonAction: Auth.AuthMaintenanceActionType) {
        LoggerImpl.i(AuthV4.TAG, "[Setup 3, 5 or 10. Maintenance Fail, Skip all processes remained]")
        val failResult = when(buttonAction) {
            Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
            Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
            Auth.AuthMaintenanceActionType.EXIT -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
            Auth.AuthMaintenanceActionType.DONE -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionDone, "")
            else -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
        }
        onSetupFail(failResult)
    }

    private fun onSetupFail(resultApi: ResultAPI) {
        when(resultApi.code) {
            // Only the four `_DoExit` codes reset the in-memory session. Every other failure
            // leaves `playerInfo` and the flags as they were.
            ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit -> {
                memoryReset()
            }
            else -> {}
        }

        // Reports failure with `isAutoSignIn` false and no did or provider list. `isSetup` is left
        // unchanged.
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultApi, false, null, null)
        }
    }


    /**
     * Called from `processSignInType`. On success it stores `isAutoSignIn`, sets `isSetup`, and
     * gives `HiveLifecycle` the configured providers and an account built from the cached player.
     * The listener is posted in both outcomes with the same arguments.
     */
    private fun onSetupFinish(resultAPI: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?, cachedPlayerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.i(AuthV4.TAG, """
            [Setup. onSetupFinish]
            isAutoSignIn : $isAutoSignIn
            did : did
            providerList: ${providerTypeList?.toString()}
        """.trimIndent())
        // On failure `isSetup` is not touched, so a later setup attempt may still succeed.
        if (resultAPI.isSuccess) {
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            isSetup = true

            val hiveAuth = HiveLifecycle.HiveAccount().apply {
                vidType = "v4"
                vid = cachedPlayerInfo?.playerId.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }
            HiveLifecycle.onSetupFinished(ConfigurationImpl.getProvidersFromHiveConfig(), hiveAuth, did)
        }

        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }
    }


    /**
     * Has three outcomes. Success with a player runs the device check, and
     * `SignInCheckDeviceCallback` reports later. `AuthV4NeedSignIn` signs out first, and
     * `SignInSignOutListener` reports. Anything else is posted directly. The in-progress flag is
     * cleared in each case, and before `signOut` in particular, because `signOut` refuses to run
     * while the flag is set.
     */
    internal fun onSignInFinish(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: $result\nplayerInfo: $playerInfo")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: $result\nplayerInfo: ${playerInfo?.playerId}")

        if (result.isSuccess && playerInfo != null) {
            isInProgressSign = false
            isAutoSignIn = true

            // The under-13 age gate makes the device check treat any player as a guest.
            val playerIsGuest = com.prilerex.hivecore.Configuration.ageGateU13 || playerInfo.isGuest()
            DeviceManagement.checkDevice(HiveActivity.getRecentActivity(), HiveLifecycle.account, playerIsGuest,
                SignInCheckDeviceCallback(listener, playerInfo, result, fApiName))
            return
        }
        if(result.code == ResultAPI.Code.AuthV4NeedSignIn) {
            isInProgressSign = false
            signOut(SignInSignOutListener(fApiName, listener, playerInfo))
            return
        }
        isInProgressSign = false

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4SignIn(result, playerInfo)
        }
    }

    /**
     * On success, clears auto sign-in and tells `HiveLifecycle` before the listener hears the
     * result.
     */
    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: $result")
        if (result.isSuccess) {
            isAutoSignIn = false
            HiveLifecycle.onSignOut()
        }

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4SignOut(result)
        }
    }

    /**
     * Parses the server's agreement list into `Agreement` objects. Items with a blank type are
     * skipped with a warning, a missing view_mode becomes OPTION, and a missing version becomes
     * -1. If any item is worth showing, `AgreementLifecycle` opens and later resolves the
     * continuation. Otherwise, or when the request failed, the saved agreement data is reapplied
     * through `onAgreementNotShowFinish`.
     */
    internal fun processAgreement(responseProvisionGetAgreement: GetAgreement.GetAgreementResponse, cont: CancellableContinuation<Boolean>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")
        // 서버에서 약관 받아옴, Property에 저장된 약관 체크
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val getAgreedData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val getAgreedEver = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_EVER) ?: "false"
        val hasAgreedData = getAgreedData?.isNotBlank() == true
        val isAgreedEver = getAgreedEver.toBoolean()
        val agreements: ArrayList<Agreement> = ArrayList()

        if (responseProvisionGetAgreement.isSuccess) {
            // Agreement List Parsing
            responseProvisionGetAgreement.agreementJSONArray?.let { arr ->
                val agreementJsonArraySize = arr.length()
                if (agreementJsonArraySize > 0) {
                    for (i in 0 until agreementJsonArraySize) {
                        arr.optJSONObject(i)?.let { agreementJsonObject ->
                            try {
                                val show = agreementJsonObject.optBoolean("show")
                                val viewMode = Agreement.ViewMode.getViewMode(agreementJsonObject.optString("view_mode")) ?: Agreement.ViewMode.OPTION
                                val type = agreementJsonObject.optString("type")
                                // Throwing here skips only this item, because the catch below is
                                // per item.
                                if (type.isNullOrBlank()) throw Exception("invalid agreement type: $type")

                                val url = agreementJsonObject.optString("url")
                                val groupCode = agreementJsonObject.optString("group_code")
                                val version = agreementJsonObject.optInt("version", -1)
                                val reviewUrl = agreementJsonObject.optString("review_url")
                                val scheme = agreementJsonObject.optString("scheme")
                                agreements.add(Agreement(
                                    "", responseProvisionGetAgreement.hiveCountry, show, viewMode, type, url, groupCode, version, reviewUrl, scheme))
                            } catch (e: Exception) {
                                LoggerImpl.w("ResponseProvisionGetAgreement agreement data exception: $e")
                            }
                        }
                    }
                }
            }

            // Example: an item with show=false, a url and no scheme is dropped, while an item with
            // show=false and a non-blank scheme is kept.
            if (agreements.isNotEmpty()) {
                // show 이면서 url(본문보기 텍스트)이 있거나 scheme(링크)이 있는 약관만 보여줌
                val showAgreeList = arrayListOf<Agreement>()
                agreements.forEach {
                    val url = it.url
                    val scheme = it.scheme
                    if ((it.show && url != null && url.isNotBlank()) || (!scheme.isNullOrBlank())) {
                        showAgreeList.add(it)
                    }
                }

                // The continuation is handed to the screen's lifecycle, which must resume it for
                // setup to go on.
                if (showAgreeList.isNotEmpty()) {
                    HiveUiActivity.launch(HiveActivity.getRecentActivity(), AgreementLifecycle(showAgreeList, cont))
                } else {
                    onAgreementNotShowFinish(cont)
                }
            } else {
                onAgreementNotShowFinish(cont)
            }
        } else {
            onAgreementNotShowFinish(cont)
        }
    }

    /**
     * Suspends setup until agreement handling resumes the continuation. On a successful agreement
     * response, any maintenance notices are shown first, and `AgreementMaintenanceDismissListener`
     * holds the response and continuation for when the dialogs close. Otherwise `processAgreement`
     * runs at once, including on a failed response, where it falls back to the saved agreement
     * data.
     */
    internal suspend fun processAgreementWithMaintenance(triple: Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) : Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")

        val resultApi = triple.first
        val getAgreement = triple.second
        val responseProvisionGetAgreement = getAgreement.response
        val maintenanceList = triple.third
        //약관 정책 URL 저장
        if (responseProvisionGetAgreement.reviewUrl.isNotBlank()) {
            // `showTerms` later opens this stored review URL.
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, responseProvisionGetAgreement.reviewUrl)
            Property.INSTANCE.writeProperties()
        }
        if (responseProvisionGetAgreement.isSuccess) {
            if (maintenanceList.isNotEmpty()) {
                mainLooperHandler.post(createMaintenanceRunnable(index = 0, maintenanceInfoList = maintenanceList,
                    listener = AgreementMaintenanceDismissListener(responseProvisionGetAgreement, cont)))
            } else {
                processAgreement(responseProvisionGetAgreement, cont)
            }
        } else {
            processAgreement(responseProvisionGetAgreement, cont)
        }
    }

    /**
     * Asks the server whether the provider account is a gamer id. `GamerIdProviderHandler` gets
     * the adapter to continue the sign-in.
     */
    internal fun processGamerId(provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, GamerIdProviderHandler(provider, fApiName, listener))
    }

    /**
     * A failed request keeps the previous list, which is empty on the first setup and then leads
     * `processSignInType` to fail when no player is saved.
     */
    internal fun processGetIDPList(triple: Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Get IDP List]")
        val (resultApi, response, providerList) = triple
        // Reset here so a stale value never outlives a new list. `processSignInType` recomputes
        // it.
        hasGoogleProvider = false
        if (resultApi.isSuccess) {
            idpList = providerList
        }
    }

    /**
     * Has three outcomes. Success with maintenance notices shows the dialogs and leaves the
     * continuation to `BlockedCountryMaintenanceListener`. Success without notices resumes true.
     * Failure reports through `onSetupFail` and resumes false.
     */
    internal suspend fun processProvisionBlockedCountry(triple: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>): Boolean = suspendCancellableCoroutine { cont ->
        val(resultAPI, metadataInitInteraction, maintenanceInfoList) = triple

        if (resultAPI.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
            if (maintenanceInfoList.isNotEmpty()) {
                mainLooperHandler.post(
                    createMaintenanceRunnable(
                        index = 0,
                        maintenanceInfoList = maintenanceInfoList,
                        listener = BlockedCountryMaintenanceListener(cont)
                    )
                )
            } else {
                if (cont.isActive) cont.resume(true)
            }
            // This return keeps the success path from reaching the `resume(false)` at the end.
            return@suspendCancellableCoroutine
        } else {
            LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${metadataInitInteraction.response}")
            LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
            onSetupFail(resultAPI)
        }

        if (cont.isActive) cont.resume(false)
        return@suspendCancellableCoroutine
    }

    // Integration Provision 응답의 did 저장
    internal fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        // On success it stores a non-blank did (a blank one keeps the previous value), resets the
        // saved download-check result and marks the agreement as sent before login, then writes
        // the properties once.
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        val (resultAPI, integration) = triple
        if (resultAPI.isSuccess) {
            if (integration.response.did.isNotBlank()) {
                Property.INSTANCE.setValue(AuthV4Keys.DID, integration.response.did)
            }

            // Resetting this makes `requestProvisionDownload`'s `checkDownload(true)` consider the
            // download report again.
            AuthV4Verifier.saveCheckDownloadResult(false)
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            Property.INSTANCE.writeProperties()
        }
    }

    /**
     * Failure reports through `onSetupFail` and resumes false. Maintenance notices defer the
     * continuation to `IntegrationMaintenanceListener`. Otherwise it resumes true.
     */
    internal suspend fun processProvisionIntegrationMaintenance(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) : Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")
        val (resultAPI, _, maintenanceInfoList) = triple

        if (resultAPI.isFailure) {
            onSetupFail(resultAPI)
            if (cont.isActive) cont.resume(false)
        } else {
            if (maintenanceInfoList.isNotEmpty()) {
                mainLooperHandler.post(createMaintenanceRunnable(index = 0, maintenanceInfoList = maintenanceInfoList,
                    listener = IntegrationMaintenanceListener(cont)))
            } else {
                if (cont.isActive) cont.resume(true)
            }
        }
    }

    /**
     * Builds the final setup result. A missing did gives `AuthV4InvalidParamDid`. No restorable
     * saved player together with an empty `idpList` gives `AuthV4InvalidResponseData`, which
     * replaces the did error because it is assigned later. Example: a did present, no saved player
     * and `idpList` [GOOGLE, GUEST] gives success with `isAutoSignIn` false and
     * `hasGoogleProvider` true.
     */
    internal fun processSignInType() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. processSignInType]")

        var result = ResultAPI()
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // Only null or blank counts as missing, and the check reads the did stored by
        // `processProvisionIntegration`.
        if (did.isNullOrBlank()) {
            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
        }

        var isSaveSuccess = true
        val playerInfo = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (null == playerInfo) {
            isSaveSuccess = false
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
        }

        // A saved player is enough to succeed even with an empty provider list, because setup can
        // then resume that player.
        if (!isSaveSuccess && idpList.isEmpty()) {
            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
        }

        // Recomputed even when setup fails, so it always reflects the current `idpList`.
        hasGoogleProvider = idpList.contains(AuthV4.ProviderType.GOOGLE)
        onSetupFinish(result, isSaveSuccess, did, idpList, playerInfo)
    }

    /**
     * The "v4" tag selects this auth version when the promotion module reports the download info.
     */
    internal fun requestPromotionDownloadInfo() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request promotion download info, for CPI")
        PromotionImpl.requestDownloadInfo("v4")
    }

    /**
     * Suspends while the add-download request runs. It reports only when the verifier says a
     * report is due, and records the success so later setups skip the request. A failed request
     * leaves the state unchanged, so the request is attempted again next time.
     */
    internal suspend fun requestProvisionDownload() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestProvisionDownload]")
        val verifier = AuthV4Verifier
        if (verifier.checkDownload(true)) {
            with(AuthV4Network.Provision.addDownload().request() as AddDownload) {
                if (this.response.isSuccess) {
                    verifier.saveCheckDownloadResult(true)
                }
            }
        }
    }

    /**
     * These six resolveConflict helpers share one body: log the callback, then forward the result
     * unchanged.
     */
    private fun resolveConflictLambda16(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun resolveConflictLambda17(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun resolveConflictLambda18(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun resolveConflictLambda19(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun resolveConflictLambda20(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    private fun resolveConflictLambda21(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ResolveConflictListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ResolveConflict(result)
    }

    /**
     * The three adult-confirm helpers share this body of logging and then forwarding the result.
     */
    private fun showAdultConfirmLambda39(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4AdultConfirmListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4AdultConfirm(result)
    }

    private fun showAdultConfirmLambda40(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4AdultConfirmListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4AdultConfirm(result)
    }

    private fun showAdultConfirmLambda41(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4AdultConfirmListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4AdultConfirm(result)
    }

    /**
     * Each single-listener helper here logs the callback and then forwards the result to its own
     * listener method.
     */
    private fun showChatbotInquiryLambda36(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowChatbotInquiryListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowChatbotInquiry(result)
    }

    private fun showInquiryLambda29(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowInquiryListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowInquiry(result)
    }

    private fun showMyInquiryLambda31(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowMyInquiryListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowMyInquiry(result)
    }

    /**
     * Always reports `AuthV4ProviderNotSupportedMyInquiry` under `INVALID_SESSION`, whatever the
     * caller's state.
     */
    private fun showMyInquiryLambda34Lambda33(
        fApiName: String,
        listener: AuthV4.AuthV4ShowMyInquiryListener
    ) {
        val result = ResultAPI(
            ResultAPI.INVALID_SESSION,
            ResultAPI.Code.AuthV4ProviderNotSupportedMyInquiry
        )
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowMyInquiry(result)
    }

    /**
     * The two showProfile forwarding helpers share this body.
     */
    private fun showProfileLambda25(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowProfile(result)
    }

    private fun showProfileLambda26(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowProfileListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowProfile(result)
    }

    /**
     * Reports `AuthV4NeedSignIn` to a show-profile listener. The logged text carries its own tag.
     */
    private fun showProfileLambda27(
        fApiName: String,
        listener: AuthV4.AuthV4ShowProfileListener
    ) {
        LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need sign in first.")
        val result = ResultAPI(
            ResultAPI.INVALID_SESSION,
            ResultAPI.Code.AuthV4NeedSignIn,
            "[showConflictSelection] Need sign in first."
        )

        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowProfile(result)
    }

    /**
     * Logs, then forwards the terms screen result unchanged.
     */
    private fun showTermsLambda38(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowTermsListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowTerms(result)
    }

    /**
     * Resolves the adapter for the provider type and starts its login. `ProviderSignInListener`
     * carries the adapter so it can continue the sign-in with the provider's result.
     */
    private fun signInProvider(
        requestApi: String,
        providerType: AuthV4.ProviderType?,
        listener: AuthV4.AuthV4SignInListener) {
        val providerAdapter =
            AuthV4ProviderAdapter.getInstance(
                providerType
            )
        // No adapter means `AuthV4NotSupportedProviderType`. Going through `onSignInFinish` also
        // clears `isInProgressSign`, which the caller set before calling here.
        if (providerAdapter == null)
        {
            providerType.toString().apply {
                val msg = "[SignInProvider] this provider type is invalid. : $this"
                LoggerImpl.w(AuthV4.TAG, msg)
                onSignInFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4NotSupportedProviderType,
                        msg
                    ),
                    null,
                    requestApi,
                    listener
                )
            }
            return
        }
        providerAdapter.login(ProviderSignInListener(providerAdapter, requestApi, listener))
    }

    /**
     * Reads the provider's profile. `ProviderProfileUploadListener` holds the player and adapter
     * to pass it on, and the callback gets the final result.
     */
    internal fun uploadProfile(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, callback: (ResultAPI) -> Unit) {
            provider.getProfile(ProviderProfileUploadListener(provider, playerInfo, callback))
    }

    /**
     * Runs its checks in a fixed order: listener, setup, then sign-in. A null listener only logs,
     * because there is no one to notify. The two error cases are posted to the main looper.
     */
    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo
        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[checkBlacklist] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkBlacklist] Need AuthV4 setup first")
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized,
                "[checkBlacklist] Need AuthV4 setup first"
            )
            mainLooperHandler.post(Runnable {
                callbackCheckBlacklist(
                    fApiName,
                    result,
                    listener
                )
            })
            return
        }

        if (null == playerInfo) {
            LoggerImpl.w(AuthV4.TAG, "[checkBlacklist] Need AuthV4 signIn first")
            mainLooperHandler.post(Runnable {
                callbackCheckBlacklistNeedSignIn("[checkBlacklist] Need AuthV4 signIn first"
                    , fApiName,
                    listener
                )
            })
            return
        }

        AuthV4Network.blacklist(AuthV4Impl.playerInfo, CheckBlacklistCallback(isShow, listener, fApiName))
    }

    /**
     * Requires a listener and a finished setup but no signed-in player. `isShow` is handed to
     * `CheckMaintenanceCallback` with the listener.
     */
    fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[checkMaintenance] AuthV4MaintenanceListener is null.")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkMaintenance] Need AuthV4 setup first.")
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized,
                "[checkMaintenance] Need AuthV4 setup first."
            )
            mainLooperHandler.post(Runnable {
                callbackCheckMaintenance(
                    fApiName,
                    result,
                    listener
                )
            })
            return
        }

        AuthV4Network.Provision.getMaintenance(CheckMaintenanceCallback(isShow, fApiName, listener))
    }

    /**
     * Unlike connect, it neither checks nor sets `isInProgressSign`. It runs a provider login only
     * to learn the provider account, and every outcome goes through `onCheckProviderFinish`.
     */
    fun checkProvider(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4CheckProviderListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[checkProvider] AuthV4CheckProviderListener is null.")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[checkProvider] Need AuthV4 setup first.")
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized,
                "[checkProvider] Need AuthV4 setup first."
            )
            onCheckProviderFinish(result, null, fApiName, listener)
            return
        }

        if (providerType == null) {
            LoggerImpl.w(AuthV4.TAG, "[checkProvider] ProviderType is null.")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4InvalidProviderType,
                "[checkProvider] ProviderType is null."
            )
            onCheckProviderFinish(result, null, fApiName, listener)
            return
        }

        val providerAdapter =
            AuthV4ProviderAdapter.getInstance(
                providerType
            )
        if (providerAdapter == null)
        {
            providerType.toString().apply {
                val msg = "[checkProvider] this provider type is invalid. : $this"
                LoggerImpl.w(AuthV4.TAG, msg)
                onCheckProviderFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4NotSupportedProviderType,
                        msg
                    ), null, fApiName, listener
                )
            }
            return
        }

        providerAdapter.login(ProviderCheckListener(providerAdapter, fApiName, listener))
    }

    /**
     * Synchronized on this object, so checking and then setting `isInProgressSign` cannot
     * interleave with the other synchronized sign calls. Checks run in order: listener, setup,
     * provider type, in-progress, signed-in player, provider already linked, adapter. The flag is
     * set just before the provider login starts.
     */
    @Synchronized
    fun connect(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4ConnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo

        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[connect] AuthV4ConnectListener is null.")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need AuthV4 setup first.")
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized,
                "[connect] Need AuthV4 setup first."
            )
            onConnectFinish(result, null, fApiName, listener)
            return
        }

        if (providerType == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] ProviderType is null.")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4InvalidProviderType,
                "[connect] ProviderType is null."
            )
            onConnectFinish(result, null, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Sign is already in progress.")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.AuthV4InProgress,
                "[connect] Sign is already in progress."
            )
            onConnectFinish(result, null, fApiName, listener)
            return
        }

        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] Need sign in first.")
            val result = ResultAPI(
                ResultAPI.INVALID_SESSION,
                ResultAPI.Code.AuthV4NeedSignIn,
                "[connect] Need sign in first."
            )
            onConnectFinish(result, null, fApiName, listener)
            return
        }

        // A provider already present in the player's provider map is refused, so it must be
        // disconnected before it can be connected again.
        if (playerInfo.providerInfoData[providerType] != null) {
            LoggerImpl.w(AuthV4.TAG, "[connect] this provider type is already connected, disconnect first.")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4ProviderAlreadyConnected,
                "[connect] this provider type is already connected, disconnect first."
            )
            onConnectFinish(result, null, fApiName, listener)
            return
        }

        val providerAdapter =
            AuthV4ProviderAdapter.getInstance(
                providerType
            )
        if (providerAdapter == null)
        {
            providerType.toString().apply {
                val msg = "[connect] this provider type is invalid. : $this"
                LoggerImpl.w(AuthV4.TAG, msg)
                isInProgressSign = false
                onConnectFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType, msg
                    ), null, fApiName, listener
                )
            }
            return
        }
        // From here the flag stays set until the connect path reports through one of its finishing
        // callbacks.
        isInProgressSign = true

        providerAdapter.login(ConnectProviderListener(playerInfo, providerAdapter, fApiName, listener))
    }

    /**
     * Mirrors `connect`, with the same synchronization and the same check order. It needs the
     * provider to be linked already, and it calls the server directly instead of a provider login.
     */
    @Synchronized
    fun disconnect(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4DisconnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val playerInfo = playerInfo

        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[disconnect] AuthV4DisconnectListener is null.")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Need AuthV4 setup first.")
            val result = ResultAPI(
                ResultAPI.NEED_INITIALIZE,
                ResultAPI.Code.AuthV4NotInitialized,
                "[disconnect] Need AuthV4 setup first."
            )
            onDisconnectFinish(result, fApiName, listener)
            return
        }

        if (providerType == null) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] ProviderType is null.")
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4InvalidProviderType,
                "[disconnect] ProviderType is null."
            )
            onDisconnectFinish(result, fApiName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Sign is already in progress.")
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.AuthV4InProgress,
                "[disconnect] Sign is already in progress."
            )
            onDisconnectFinish(result, fApiName, listener)
            return
        }

        if (playerInfo == null) {
            LoggerImpl.w(AuthV4.TAG, "[disconnect] Need sign in first.")
            val result = ResultAPI(
                ResultAPI.INVALID_SESSION,
                ResultAPI.Code.AuthV4NeedSignIn,
                "[disconnect] Need sign in first."
            )
            onDisconnectFinish(result, fApiName, listener)
            return
        }

        // The `return` inside `run` is a non-local return from `disconnect`, because `run` is
        // inline, so execution never reaches the lines below without a provider info.
        val providerInfo = playerInfo.providerInfoData[providerType]
                ?: run {
                    LoggerImpl.w(AuthV4.TAG, "[disconnect] this provider type is already disconnected, connect first.")
                    val result = ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4ProviderAlreadyDisconnected,
                        "[disconnect] this provider type is already disconnected, connect first."
                    )
                    onDisconnectFinish(result, fApiName, listener)
                    return
                }
        // Set only after every check has passed, so the early error paths never leave the flag
        // set.
        isInProgressSign = true

        AuthV4Network.disconnect(playerInfo, providerInfo, DisconnectAction(playerInfo, providerType,fApiName, listener))
    }

    //region External
    // External API
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        // Delegates to the permission module. `PermissionViewDataCallback` adds callback logging
        // under the caller's API name.
        val fApiName = LoggerImpl.getCallMethodName(2)
        PermissionImpl.requestPermissionViewData(PermissionViewDataCallback(fApiName, listener))
    }
    
    /**
     * Checks only for a signed-in player, not setup. Without one the listener is called
     * synchronously on the caller's thread with an empty token.
     */
    fun getHiveTalkPlusLoginToken(listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener) {
        LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")
        playerInfo?.let {
            AuthV4Network.getHiveTalkPlusLoginToken(it, HiveTalkPlusLoginTokenAction(listener))
        } ?: run {
            LoggerImpl.w(TAG, "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session.")
            listener.onAuthV4GetHiveTalkPlusLoginToken(
                ResultAPI(
                    ResultAPI.INVALID_SESSION,
                    ResultAPI.Code.AuthV4NeedSignIn,
                    "[HiveTalkPlus] getHiveTalkPlusLoginToken - Does not exist session."
                ), ""
            )
        }
    }
    
    /**
     * Requires a listener, a finished setup, a signed-in player and a non-null id list, in that
     * order, and posts each error to the main looper. An empty id list is sent to the server as
     * is.
     */
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4.AuthV4GetProfileListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[getProfile] AuthV4GetProfileListener is null")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[getProfile] Need AuthV4 setup first")
            val resultApi =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProfile] Need AuthV4 setup first")
            mainLooperHandler.post { listener.onAuthV4GetProfile(resultApi, null) }
            return
        }
        
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[connect] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
            mainLooperHandler.post { listener.onAuthV4GetProfile(resultApi, null) }
            return
        }
        
        // Only null is refused. A list of ids that do not exist is left for the server to handle.
        if (playerIdList == null) {
            LoggerImpl.w(TAG, "[getProfile] player id list is null.")
            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidPlayeridList, "[getProfile] player id list is null.")
            mainLooperHandler.post { listener.onAuthV4GetProfile(resultApi, null) }
            return
        }
        
        AuthV4Network.ProfileApi.getPlayer(playerIdList, ProfileAction(fPlayerInfo, fApiName, listener))
    }
    
    /**
     * Only FACEBOOK and VK are supported. For those, the friend ids come from the adapter, and a
     * background thread maps them to player ids. Any other type is reported synchronously as
     * `AuthV4NotSupportedProviderType` on the caller's thread.
     */
    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4.AuthV4ProviderFriendsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        val fProviderAdapter = AuthV4ProviderAdapter.getInstance(providerType)
        val friendList = ArrayList<ProviderInfo>()
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[getProviderFriendsList] AuthV4ProfileProviderFriendsListener is null.")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[getProviderFriendsList] Need AuthV4 setup first.")
            val resultApi =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProviderFriendsList] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onGetProviderFriendsList(resultApi, providerType, null) }
            return
        }
        
        if (fProviderAdapter == null) {
            LoggerImpl.w(TAG, "[getProviderFriendsList] invalid ProviderType.")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, "[getProviderFriendsList] invalid ProviderType.")
            mainLooperHandler.post { listener.onGetProviderFriendsList(resultApi, providerType, null) }
            return
        }
        
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[getProviderFriendsList] Need sign in first.")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[getProviderFriendsList] Need sign in first.")
            mainLooperHandler.post { listener.onGetProviderFriendsList(resultApi, providerType, null) }
            return
        }
        
        val latch = CountDownLatch(1)
        when (providerType) {
            ProviderType.FACEBOOK,
            ProviderType.VK -> {
                // The adapter's listener fills mUids with comma-joined provider user ids and counts
                // the latch down; the worker thread then maps them to player ids on the server.
                val mUids = Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
                fProviderAdapter.getFriends(ProviderFriendsListenerImpl(mUids, listener, providerType, latch))

                // Waiting here keeps the caller's thread free.
                Thread {
                    latch.await()
                    requestProviderFriendsIdpUids(latch, mUids.element, fPlayerInfo, providerType, listener, fApiName)
                }.start()
            }
            
            else -> {
                // not supported other provider
                LoggerImpl.w(TAG, "[getProviderFriendsList] try Other provider : Fail.")
                val resultApi =
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.AuthV4NotSupportedProviderType,
                        "[getProviderFriendsList] try Other provider : Fail."
                    )
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }
        }
    }
    
    
    
    /**
     * A null list is ignored and the previous permission list stays in the core configuration.
     */
    fun setFacebookPermission(permission: List<String>?) {
        if (permission == null) {
            return
        }
        com.prilerex.hivecore.Configuration.facebookPermissionList = permission
    }
    
    /**
     * Stores the listener only. A null listener leaves the previous one in place.
     */
    fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?) {
        if (listener == null) {
            LoggerImpl.e(TAG, "[setProviderChangedListener] AuthV4SignInListener is null")
            return
        }
        
        checkProviderListener = listener
    }
    //endregion External
    
    
    //region Setup / Reset
    internal fun memoryReset() {
        // Clears only in-memory state. The persisted player, `isSetup` and the IDP list stay.
        // Assigning `playerInfo` here also rebuilds `HiveLifecycle.account` through the setter.
        isAutoSignIn = false
        isInProgressSign = false
        playerInfo = null
    
        recentConflictPlayerInfo = null
    }
    
    /**
     * Goes through `signOut`, so the same setup and in-progress checks apply, and
     * `ResetSignOutListener` receives any failure.
     */
    fun reset() {
        signOut(ResetSignOutListener())
    }
    
    
    /**
     * Returns immediately. `setupFlow` runs on `setupScope`, off the caller's thread.
     */
    fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        setupScope.launch {
           setupFlow(setupListener)
        }
    }
    
    /**
     * `CANCELED`/`AuthV4CancelDialog` is not a `_DoExit` code, so cancelling setup reports failure
     * without resetting memory.
     */
    fun onSetupCanceled() {
        onSetupFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, ""))
    }
    //endregion Setup / Reset
    
    //region Connect Communicator
    fun setRecentConflictPlayerInfo(playerInfo: PlayerInfo) {
        // Stored here so `resolveConflict`, `selectConflict` and `showConflictSelection` can find
        // the other player later.
        recentConflictPlayerInfo = playerInfo
    }
    //endregion Connect Communicator
    
    
    //region Callback
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
        // Checks setup, in-progress state, a signed-in player and a usable conflict record, then
        // logs out of the provider from the first non-null entry of the conflict player.
        // `ResolveConflictLogoutListener` continues with that provider type. Errors are delivered
        // through `Android.runOnMainThread` rather than `mainLooperHandler`.
        LoggerImpl.i(TAG, "resolveConflict")
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[resolveConflict] AuthV4ResolveConflictListener is null.")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[resolveConflict] Need AuthV4 setup first.")
            val resultApi =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[resolveConflict] Need AuthV4 setup first.")
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
            return
        }
        
        if (isInProgressSign) {
            LoggerImpl.w(TAG, "[resolveConflict] Sign is already in progress.")
            val resultApi =
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[resolveConflict] Sign is already in progress.")
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
            return
        }
        
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[resolveConflict] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[resolveConflict] Need sign in first.")
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
            return
        }
        
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.providerInfoData.isEmpty()) {
            LoggerImpl.w(TAG, "[resolveConflict] Conflict PlayerInfo is null.")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict PlayerInfo is null.")
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
            return
        }
        
        // Picks the first non-null provider info in the map's iteration order. A conflict record
        // carries the provider that caused the conflict.
        var conflictProviderInfo: ProviderInfo? = null
        for (providerInfo in fConflictPlayerInfo.providerInfoData.values) {
            providerInfo?.run {
                conflictProviderInfo = this
            }
            if (conflictProviderInfo != null) {
                break
            }
        }
        
        if (conflictProviderInfo == null) {
            LoggerImpl.w(TAG, "[resolveConflict] Conflict ProviderInfo is null. ")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict ProviderInfo is null. ")
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
            return
        }
        
        val fProviderType = conflictProviderInfo!!.providerType
        
        // The in-progress flag is set before the adapter lookup, so on an invalid provider type it
        // is cleared again before the failure is reported.
        isInProgressSign = true
        val fProviderAdapter = AuthV4ProviderAdapter.getInstance(fProviderType)
        if (fProviderAdapter == null) {
            val desc = "[resolveConflict] this provider type is invalid. : $fProviderType"
            LoggerImpl.w(TAG, desc)
            isInProgressSign = false
            
            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, desc)
            Android.runOnMainThread { listener.onAuthV4ResolveConflict(resultApi) }
        } else {
            // From here `isInProgressSign` stays set until the logout listener's path reports.
            fProviderAdapter.logout(ResolveConflictLogoutListener(fProviderType, fApiName, listener))
        }
    }
    
    /***
     * Select Sign In Conflict
     * @param selectedPlayerId Selected PlayerId
     * @param listener Callback Listener
     */
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?) {
        // Decides between the two conflict outcomes by comparing `selectedPlayerId` with the
        // current player. Example: with current player 100 and conflict player 200, selecting 100
        // binds the conflicting provider to 100, while selecting 200 switches to the conflict
        // player by signing in again through that provider. Any id other than the current one
        // takes the switch path. Errors go through `onSignInFinish`.
        val fApiName = LoggerImpl.getCallMethodName(2)
        val fPlayerInfo = playerInfo
        val fConflictPlayerInfo = recentConflictPlayerInfo
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[selectConflict] AuthV4SignInListener is null.")
            return
        }
        
        // Initializing
        if (!isSetup) {
            LoggerImpl.w(TAG, "[selectConflict] Need AuthV4 setup first.")
            val resultApi =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[selectConflict] Need AuthV4 setup first.")
            onSignInFinish(resultApi, null, fApiName, listener)
            return
        }
        
        // sign in already in progress
        if (isInProgressSign) {
            LoggerImpl.w(TAG, "[selectConflict] Sign is already in progress.")
            val resultApi = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress.")
            onSignInFinish(resultApi, null, fApiName, listener)
            return
        }
        
        // need sign in
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[selectConflict] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first.")
            onSignInFinish(resultApi, null, fApiName, listener)
            return
        }
        
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.providerInfoData.isEmpty()) {
            LoggerImpl.w(TAG, "[selectConflict] Conflict PlayerInfo is null.")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict PlayerInfo is null.")
            onSignInFinish(resultApi, null, fApiName, listener)
            return
        }
        
        var conflictProviderInfo: ProviderInfo? = null
        for (providerInfo in fConflictPlayerInfo!!.providerInfoData.values) {
            providerInfo?.run {
                conflictProviderInfo = this
            }
            if (conflictProviderInfo != null) {
                break
            }
        }
        
        val fConflictProviderInfo = conflictProviderInfo
        
        if (fConflictProviderInfo == null) {
            LoggerImpl.w(TAG, "[selectConflict] Conflict ProviderInfo is null. ")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[selectConflict] Conflict ProviderInfo is null. ")
            onSignInFinish(resultApi, null, fApiName, listener)
            return
        }
        
        // Set before either branch. Both branches end in sign-in handling that clears it.
        isInProgressSign = true
        if (fPlayerInfo!!.playerId == selectedPlayerId) {
            internalSelectConflictBind(fPlayerInfo, fConflictPlayerInfo, fConflictProviderInfo, fApiName, listener)
        } else {
            internalSelectConflictSwitch(fPlayerInfo, fConflictProviderInfo, fApiName, listener)
        }
    }
    
    /**
     * Returns the localized display name of a provider type. A missing resource string or a type
     * not listed here returns an empty string. GOOGLE and SIGNIN_APPLE use resource keys that
     * differ from their enum names.
     */
    fun providerTypeToString(type: AuthV4.ProviderType): String {
        return when (type) {
            AuthV4.ProviderType.HIVE -> {
                Resource.getString("hive_authv4impl_provider_type_hive") ?: ""
            }
            AuthV4.ProviderType.FACEBOOK -> {
                Resource.getString("hive_authv4impl_provider_type_facebook") ?: ""
            }
            AuthV4.ProviderType.GOOGLE -> {
                Resource.getString("hive_authv4impl_provider_type_googleplay") ?: ""
            }
            AuthV4.ProviderType.LINE -> {
                Resource.getString("hive_authv4impl_provider_type_line") ?: ""
            }
            AuthV4.ProviderType.QQ -> {
                Resource.getString("hive_authv4impl_provider_type_qq") ?: ""
            }
            AuthV4.ProviderType.APPLE -> {
                Resource.getString("hive_authv4impl_provider_type_apple") ?: ""
            }
            AuthV4.ProviderType.WECHAT -> {
                Resource.getString("hive_authv4impl_provider_type_wechat") ?: ""
            }
            AuthV4.ProviderType.SIGNIN_APPLE -> {
                Resource.getString("hive_authv4impl_provider_type_signinwithapple") ?: ""
            }
            AuthV4.ProviderType.VK -> {
                Resource.getString("hive_authv4impl_provider_type_vk") ?: ""
            }
            AuthV4.ProviderType.WEVERSE -> {
                Resource.getString("hive_authv4impl_provider_type_weverse") ?: ""
            }
            else -> {
                ""
            }
        }
    }
    
    /**
     * Needs setup, no sign-in in progress and a signed-in player. It then opens the adult-confirm
     * screen, whose `AdultConfirmLifecycle` reports to the listener. Errors are posted to the main
     * looper and logged with a "[selectConflict]" tag.
     */
    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[showAdultConfirm] AuthV4AdultConfirmListener is null")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[showAdultConfirm] need setup first")
            val resultApi = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showAdultConfirm] need setup first")
            mainLooperHandler.post { listener.onAuthV4AdultConfirm(resultApi) }
            return
        }
        
        if (isInProgressSign) {
            LoggerImpl.w(TAG, "[selectConflict] Sign is already in progress.")
            val resultApi = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress.")
            mainLooperHandler.post { listener.onAuthV4AdultConfirm(resultApi) }
            return
        }
        
        val fPlayerInfo = playerInfo
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[selectConflict] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first.")
            mainLooperHandler.post { listener.onAuthV4AdultConfirm(resultApi) }
            return
        }
        
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, AdultConfirmLifecycle(fPlayerInfo, fApiName, listener))
    }
    //endregion Callback

    /**
     * Show sign in activity.
     * @param listener - AuthV4SignInListener
     */
    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        // Opens the sign-in screen only when there is no session, neither one saved in properties
        // nor one in memory. The request data carries app, device and OS fields and the stored
        // agreement data. Errors go through `onSignInFinish`, which also clears the in-progress
        // flag set below.
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        if(listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showSignIn] AuthV4SignInListener is null")
            return
        }
        if(!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showSignIn] Need AuthV4 setup first"), null, sentMethodName, listener)
            return
        }
        if( isInProgressSign ) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[showSignIn] Sign is already in progress"), null, sentMethodName, listener)
            return
        }

        var playerInfoAbstract = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))

        // A saved but not yet resumed session also blocks this screen. The caller must sign out or
        // run AUTO sign-in first.
        if( playerInfoAbstract != null || playerInfo != null) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            onSignInFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4SessionExist, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first."), null, sentMethodName, listener)
            return
        }

        // Set before the JSON is built, so the JSON failure path below relies on `onSignInFinish`
        // to clear it.
        isInProgressSign = true

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val vParam = JSONObject().putCI()
        val agreementData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        var agreementDataBody: JSONArray? = null
        try {
            if( agreementData?.isNotBlank() == true ) {
                agreementDataBody = JSONArray(agreementData)
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }
        try {
            vParam.apply {
                put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                put(HiveKeys.KEY_did, did)

                put(HiveKeys.KEY_sdk_version, "4.16.0.5")
                put(HiveKeys.KEY_os_version, Android.OSVersion)
                put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
                put(HiveKeys.KEY_os, Platform.platform)
                put(HiveKeys.KEY_device_model, Android.deviceModel)
                put(HiveKeys.KEY_country, Android.country)

                put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                // When no agreement data is stored, or it fails to parse, the key is still sent,
                // holding JSON null rather than being left out.
                put(HiveKeys.KEY_agreement, agreementDataBody ?: JSONObject.NULL)
            }
        } catch (e: Exception) {
            val message = "[showSignIn] invalid post data. $e".also {
                LoggerImpl.w(AuthV4.TAG, it)
            }
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4JsonException, message), null, sentMethodName, listener)
            return
        }

        val postData = vParam.toString()

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), ShowSignInLifecycle(postData, sentMethodName, listener))
    }

    /**
     * Show player profile
     * @param playerId - profile player id
     * @param listener - AuthV4ShowProfileListener
     */
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?) {
        // Checks setup and requires a positive `playerId`, so 0 and negatives are refused. It then
        // picks a route: no signed-in player reports `AuthV4NeedSignIn`. A player with a HIVE
        // provider whose stored HIVE session is null or blank fetches the session first through
        // `ShowProfileResultHandler`. Otherwise the profile opens at once. Example: a HIVE-linked
        // player with an empty stored session fetches the session before the screen opens.
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showProfile] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showProfile] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showProfile] Need AuthV4 setup first")
            mainLooperHandler.post {
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        if (playerId <= 0L) {
            val errorMessage = "[showProfile] invalid player id - $playerId"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidParamPlayerID, errorMessage)
            mainLooperHandler.post {
                listener.onAuthV4ShowProfile(result)
            }
            return
        }
        if (playerInfo == null) {
            mainLooperHandler.post {
                listener.onAuthV4ShowProfile(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[showProfile] Sign in first"))
            }
        } else if (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
                .run { this != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)?.isBlank() != false })
        {
            // The handler keeps the target id and player so it can open the profile once the
            // session request completes.
            val hiveSessionCallback = ShowProfileResultHandler(sentMethodName, playerInfo, playerId, listener)
            AuthV4Network.Membership.getSession(playerInfo, hiveSessionCallback)
        } else {
            this.internalShowProfile(sentMethodName, HiveActivity.getRecentActivity(), playerInfo, playerId, listener)
        }
    }

    /**
     * Shows device management activity
     * @param listener AuthV4ShowDeviceManagementListener
     */
    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        // Has no setup or session checks. With no signed-in player, `?: true` makes the user count
        // as a guest, as does the under-13 age gate.
        LoggerImpl.i("[showDeviceManagement] show")
        val isGuest =
            com.prilerex.hivecore.Configuration.ageGateU13 || playerInfo?.isGuest() ?: true
        DeviceManagement.show(
            HiveActivity.getRecentActivity(),
            HiveLifecycle.account,
            isGuest,
            ShowDeviceManagementCallback(listener)
        )
    }

    /**
     * Shows inquiry screen.
     * @param listener
     */
    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?) {
        // The member session is fetched first only for HIVE-linked players that lack one. Everyone
        // else goes straight to the inquiry screen, and the session is added there only when one
        // is stored.
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if( listener == null ) {
            LoggerImpl.e(AuthV4.TAG, "[showInquiry] AuthV4ShowInquiryListener is null")
            return
        }
        if( !isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onAuthV4ShowInquiry(result) }
            return
        }

        if(playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE) != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false)  { // membership 계정이면서 membersession 값이 없는 경우
            val memberSessionCallback = ShowInquiryCallback(sentMethodName, listener) // session 발급 api 결과 처리 callback
            AuthV4Network.Membership.getSession(playerInfo, memberSessionCallback)
        } else {
            internalShowInquiry(sentMethodName, listener)
        }
    }

    /**
     * When the member session is missing, a HIVE-linked player fetches it first. Any other player,
     * including no player at all, still gets the screen, posted to the main looper. A stored
     * session opens the screen directly.
     */
    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?) {
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showMyInquiry] AuthV4ShowMyInquiryListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showMyInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showMyInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post {
                listener.onAuthV4ShowMyInquiry(result)
            }
            return
        }

        // `?.isBlank() != false` is true when the stored value is null or blank. `also` returns
        // its non-null receiver, so the posted fallback runs only when there is no HIVE provider
        // entry.
        if (Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false) {
            playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)?.also {
                val memberSessionCallback = ShowMyInquiryCallback(sentMethodName, listener)
                AuthV4Network.Membership.getSession(playerInfo, memberSessionCallback)
            } ?: mainLooperHandler.post {
                this.internalShowMyInquiry(
                    sentMethodName,
                    listener
                )
            }
        } else {
            internalShowMyInquiry(sentMethodName, listener)
        }
    }

    /**
     * Shows chat bot
     * @param additionalInfo Additional user information
     * @param listener
     */
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?) {
        // Follows the same session rule as `showInquiry`, with `additionalInfo` passed unchanged
        // to the chatbot screen.
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if( listener == null ) {
            LoggerImpl.e(AuthV4.TAG, "[showChatbotInquiry] AuthV4ShowChatbotInquiryListener is null")
            return
        }
        if( !isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showChatbotInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showChatbotInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onAuthV4ShowChatbotInquiry(result) }
            return
        }

        if(playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE) != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false)  { // membership 계정이면서 membersession 값이 없는 경우
            val memberSessionCallback = ShowChatbotInquiryCallback(sentMethodName, additionalInfo, listener) // session 발급 api 결과 처리 callback
            AuthV4Network.Membership.getSession(playerInfo, memberSessionCallback)
        } else {
            internalShowChatbotInquiry(sentMethodName, additionalInfo, listener)
        }
    }

    /**
     * If the user belong conflict condition.
     * Show conflict selection activity.
     * @param currentPlayerData current signed player account data. (Map)
     * @param conflictPlayerData conflict player account data. (Map)
     * @param listener AuthV4SignInListener
     */
    fun showConflictSelection(currentPlayerData: Map<String, Any>? = null, conflictPlayerData: Map<String, Any>? = null, listener: AuthV4.AuthV4SignInListener?) {
        // Matches each supplied map to the current or the conflict player by its "player_id"
        // value. Both matched gives view_id "bs", only the current one "bind", only the conflict
        // one "switch", and neither matched throws. That throw, like a non-Long id, is reported as
        // `AuthV4JsonException`. Example: current 100, conflict 200, and `currentPlayerData` with
        // player_id 200 gives "switch".
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        val recentConflictPlayerInfo = AuthV4Impl.recentConflictPlayerInfo

        if( listener == null ) {
            LoggerImpl.e(AuthV4.TAG, "[showConflictSelection] AuthV4SignInListener is null")
            return
        }
        if(!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showConflictSelection] Need AuthV4 setup first"), null, sentMethodName, listener)
            return
        }
        if( isInProgressSign ) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[showConflictSelection] Sign is already in progress"), null, sentMethodName, listener)
            return
        }
        if( playerInfo == null ) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Need sign in first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[showConflictSelection] Need sign in first."), null, sentMethodName, listener)
            return
        }
        if( recentConflictPlayerInfo == null ) {
             LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict PlayerInfo is null.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict PlayerInfo is null."), null, sentMethodName, listener)
            return
        }
        // At least one map is required. A single map is enough if its player id matches one of the
        // two players.
        if( currentPlayerData == null && conflictPlayerData == null ) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[showConflictSelection] currentPlayerData, conflictPlayerData is null."), null, sentMethodName, listener)
            return
        }
        // The first non-null provider info of the conflict player supplies the provider type
        // handed to the selection screen.
        val conflictProviderInfo = recentConflictPlayerInfo.providerInfoData.values.firstOrNull{ it != null } ?: run {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict ProviderInfo is null. ")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict ProviderInfo is null. "), null, sentMethodName, listener)
            return
        }

        val conflictProviderType = conflictProviderInfo.providerType


        // Set before the JSON is built. The failure path reports through `onSignInFinish`, which
        // clears it.
        isInProgressSign = true

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val vParam = JSONObject().putCI()
        try {
            var currentPlayerJson: JSONObject? = null
            var conflictPlayerJson: JSONObject? = null
            if( currentPlayerData != null ) {
                // The cast throws `ClassCastException` for a non-Long value such as an Int, and
                // the catch below turns that into an `AuthV4JsonException` result.
                val existsPlayerId = currentPlayerData["player_id"] as Long
                if(playerInfo.playerId == existsPlayerId) {
                    currentPlayerJson = Android.mapToJSON(currentPlayerData) as JSONObject
                }
                else if(recentConflictPlayerInfo.playerId == existsPlayerId) {
                    conflictPlayerJson = Android.mapToJSON(currentPlayerData) as JSONObject
                }
            }
            if( conflictPlayerData != null ) {
                val existsPlayerId = conflictPlayerData["player_id"] as Long
                if(playerInfo.playerId == existsPlayerId) {
                    currentPlayerJson = Android.mapToJSON(conflictPlayerData) as JSONObject
                }
                else if(recentConflictPlayerInfo.playerId == existsPlayerId) {
                    conflictPlayerJson = Android.mapToJSON(conflictPlayerData) as JSONObject
                }
            }

            vParam.apply {
                put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                put(HiveKeys.KEY_did, did)

                put(HiveKeys.KEY_sdk_version, "4.16.0.5")
                put(HiveKeys.KEY_os_version, Android.OSVersion)
                put(HiveKeys.KEY_os_api_level, Android.OSVersionCode.toString())
                put(HiveKeys.KEY_os, Platform.platform)
                put(HiveKeys.KEY_device_model, Android.deviceModel)
                put(HiveKeys.KEY_country, Android.country)
                put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                if( currentPlayerJson != null && conflictPlayerJson != null ) {
                    put(HiveKeys.KEY_view_id, "bs")
                }
                else if( currentPlayerJson != null && conflictPlayerJson == null ) {
                    put(HiveKeys.KEY_view_id, "bind")
                }
                else if( currentPlayerJson == null && conflictPlayerJson != null ) {
                    put(HiveKeys.KEY_view_id, "switch")
                }
                else {
                    throw Exception("currentPlayerData and conflictPlayerData are invaild.")
                }

                // The current player's data comes first in the array when both are present.
                val playersArray = JSONArray()
                currentPlayerJson?.let { playersArray.put(it) }
                conflictPlayerJson?.let { playersArray.put(it) }
                put(HiveKeys.KEY_data, playersArray)


            }
        } catch (e: Exception) {
            if( Configuration.useLog )
                e.printStackTrace()

            val message = "[selectLogin] invalid post data: $e"

            LoggerImpl.w(AuthV4.TAG, message)
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4JsonException, message), null, sentMethodName, listener)
            return
        }

        val postData = vParam.toString()

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), ConflictSelectionLifecycle(postData, conflictProviderType, sentMethodName, listener))
    }

    class Agreement : DataModel, Parcelable {
        /**
         * `getViewMode` looks a mode up by its string value. Null or unknown strings give null,
         * and `processAgreement` replaces that with OPTION.
         */
        @Suppress("unused")
        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            companion object {
                private val map: HashMap<String, ViewMode> = hashMapOf<String, ViewMode>()

                init {
                    for (item: ViewMode? in ViewMode.values()) {
                        map[item!!.value] = item
                    }
                }

                fun getViewMode(key: String?): ViewMode? {
                    return map[key]
                }
            }
        }

        /**
         * Rebuilds an instance from a parcel. The fields must be read in exactly the order
         * `writeToParcel` writes them.
         */
        constructor(source: Parcel) : super() {
            readFromParcel(source)
        }

        private fun readFromParcel(source: Parcel) {
            did = source.readString()
            country = source.readString()
            // Booleans travel as 1 or 0. A view mode written as null reads back as null through
            // `getViewMode`.
            show = source.readInt() == 1
            VIEWMODE = ViewMode.getViewMode(source.readString())
            type = source.readString()
            url = source.readString()
            groupCode = source.readString()
            version = source.readInt()
            reviewUrl = source.readString()
            scheme = source.readString()
        }

        var did: String? = null
        var country: String? = null
        var show = false
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        var version = 0

        var reviewUrl: String? = null
        var scheme: String? = null
        /**
         * `agreementExUrl` and `parameter` are not written to the parcel, so both are null after a
         * parcel round trip.
         */
        var agreementExUrl: String? = null
        var parameter: Map<String, String?>? = null

        override fun toString(): String {
            return """
                Agreement : 
                  did: $did
                  country: $country
                  show: $show
                  VIEWMODE: $VIEWMODE
                  type: $type
                  url: $url
                  groupCode: $groupCode
                  version: $version
                  reviewUrl: $reviewUrl
                  scheme: $scheme
                
                """.trimIndent()
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the same ten fields, in the same order, that `readFromParcel` reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            dest.writeInt(if (show) 1 else 0)
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        /**
         * `processAgreement` uses this constructor, with an empty did and the response country.
         */
        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?, url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?) {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version

            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }
        /**
         * Same as the constructor above, plus `agreementExUrl`.
         */
        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?,
                    url: String?, groupCode: String?, version: Int, reviewUrl: String?,
                    scheme: String?, agreementExUrl: String?) {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version

            this.reviewUrl = reviewUrl
            this.scheme = scheme
            this.agreementExUrl = agreementExUrl
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
         * Parcelable machinery looks up on the class.
         */
        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Extends the public maintenance info with an HTML message and a dialog type. The init block
     * sets the type to BLACKLIST, so every instance built through this constructor starts as
     * BLACKLIST, not DEFAULT.
     */
    class AuthV4MaintenanceInfoInternal(
        title: String,
        message: String,
        htmlMessage: String,
        button: String,
        action: AuthV4MaintenanceActionType,
        url: String,
        remainingTime: Int,
        startDate: String,
        endDate: String,
        customerButton: String,
        customerLink: String
    ) : AuthV4MaintenanceInfo(title, message, button, action, url, remainingTime, startDate, endDate, customerButton, customerLink) {
        var htmlMessage = ""
        enum class AuthV4MaintenanceDialogType(val value: Int) {
            UNDEFINED(-1),
            DEFAULT(0),
            BLACKLIST(1);
            val stringValue: String get() = this.value.toString()
            companion object {
                // Only 0 and 1 are mapped. Any other value, -1 included, returns null rather than
                // UNDEFINED.
                fun findValue(value: Int): AuthV4MaintenanceDialogType? {
                    return when (value) {
                        0 -> DEFAULT
                        1 -> BLACKLIST
                        else -> null
                    }
                }
            }
        }
        var dialogType = AuthV4MaintenanceDialogType.DEFAULT

        init {
            this.htmlMessage = htmlMessage
            this.dialogType = AuthV4MaintenanceDialogType.BLACKLIST
        }
    }

    /**
     * Synchronized like the other sign calls. The session is cleared in memory and in properties
     * before any provider logout, so a failing logout still leaves the app signed out locally.
     * `SignOutLogoutListener` receives the combined logout result.
     */
    @Synchronized
    fun signOut(listener: AuthV4SignOutListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[signOut] Need AuthV4 setup first")
            onSignOutFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[signOut] Need AuthV4 setup first"), mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[signOut] Sign is already in progress")
            onSignOutFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[signOut] Sign is already in progress"), mtdName, listener)
            return
        }

        // Set before the session is cleared. The logout listener's path reports the outcome.
        isInProgressSign = true
        playerInfo = null
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
        Property.INSTANCE.writeProperties()

        AuthV4ProviderAdapter.allLogout(SignOutLogoutListener(mtdName, listener))
    }

    /**
     * Requires setup and allows only one terms screen at a time. While one is open, the
     * in-progress result is delivered synchronously on the caller's thread, not posted. The screen
     * opens the review URL saved by `processAgreementWithMaintenance`, which may be null if none
     * was ever received.
     */
    fun showTerms(listener: AuthV4ShowTermsListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[showTerms] Need AuthV4 setup first.")
            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(result)
            }
            return
        }

        if (isInProgressTerms) {
            LoggerImpl.w(AuthV4.TAG, "[showTerms] is in progress.")
            listener.onAuthV4ShowTerms(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[showTerms] is in progress."))
            return
        }

        // Cleared again when the terms screen is destroyed (ShowTermsLifecycle.onDestroy).
        isInProgressTerms = true
        val reviewUrl = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL)
        LoggerImpl.d(AuthV4.TAG, "[showTerms] reviewUrl: $reviewUrl")
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), ShowTermsLifecycle(reviewUrl, mtdName, listener))
    }

    /**
     * Sign-in without a web token, which sends GUEST through the reCAPTCHA path.
     */
    @Synchronized
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) = signIn(providerType, null, listener)

    @Synchronized
    fun signIn(providerType: ProviderType, tokenFromWeb: String?, listener: AuthV4SignInListener?) {
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[SignIn] Need AuthV4 setup first"), null, mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[SignIn] Sign is already in progress"), null, mtdName, listener)
            return
        }

        // The check reads the saved player, not the in-memory one, so a restored but not yet
        // resumed session counts as existing.
        val curPlayerInfo = PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (curPlayerInfo != null && providerType != ProviderType.AUTO) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Exist remain session. please SignOut first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionExist, "[SignIn] Exist remain session. please SignOut first."), null, mtdName, listener)
            return
        }

        if (curPlayerInfo == null && providerType == ProviderType.AUTO) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Does not exist remain session. please SignIn Provider.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionNotExist, "[SignIn] Does not exist remain session. please SignIn Provider."), null, mtdName, listener)
            return
        }

        isInProgressSign = true
        when (providerType) {
            ProviderType.APPLE,
            ProviderType.FACEBOOK,
            ProviderType.GOOGLE,
            ProviderType.HIVE,
            ProviderType.QQ,
            ProviderType.VK,
            ProviderType.WECHAT,
            ProviderType.SIGNIN_APPLE,
            ProviderType.WEIBO -> signInProvider(mtdName, providerType, listener)
            ProviderType.GUEST -> {
                // A null or blank web token counts as absent. If there is no Google adapter, guest
                // sign-in proceeds without a token.
                if (tokenFromWeb == null || tokenFromWeb.isBlank()) {
                    // Without a web token, a reCAPTCHA token is requested through the Google provider
                    AuthV4ProviderAdapter.getInstance(ProviderType.GOOGLE)?.let {
                        it.executeRecaptcha(SignInCaptchaCallback(mtdName, listener))
                    } ?: run {
                        internalSignInGuest(mtdName, null, listener)
                        LoggerImpl.w(AuthV4.TAG, "[reCAPTCHA] Google Provider is null.")
                    }
                } else {
                    LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")
                    internalSignInGuest(mtdName, tokenFromWeb, listener)
                }
            }
            // `internalSignInPlayer` deserializes the saved player again, because the value
            // checked above is not passed on.
            ProviderType.AUTO -> internalSignInPlayer(mtdName, listener)
            else -> signInProvider(mtdName, providerType, listener)
        }
    }

    @Synchronized
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        // Follows the same guard order as `signIn`, and also refuses a null or blank auth key. No
        // saved session may exist, and then the key goes to the gamer-id check.
        val mtdName = LoggerImpl.getCallMethodName(2)
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[SignInWithName] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[SignInWithName] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, AuthV4NotInitialized, "[SignInWithName] Need AuthV4 setup first"), null, mtdName, listener)
            return
        }

        if (isInProgressSign) {
            LoggerImpl.w(AuthV4.TAG, "[SignInWithName] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, AuthV4InProgress, "[SignInWithName] Sign is already in progress"), null, mtdName, listener)
            return
        }

        // The key is checked after the setup and in-progress checks, so a blank key on an unsetup
        // instance reports `AuthV4NotInitialized` first.
        if (authKey == null || authKey.isBlank()) {
            val fDesc = "[SignInProvider] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.w(AuthV4.TAG, fDesc)
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4InvalidParam, fDesc), null, mtdName, listener)
            return
        }

        val curPlayerInfo = PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (curPlayerInfo != null) {
            LoggerImpl.w(AuthV4.TAG, "[SignIn] Exist remain session. please SignOut first.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, AuthV4SessionExist, "[SignIn] Exist remain session. please SignOut first."), null, mtdName, listener)
            return
        }

        // Set only after every check has passed, just before the server request.
        isInProgressSign = true
        processGamerId(authKey, mtdName, listener)
    }

    /**
     * Lifecycle hooks that do nothing here.
     */
    fun onStart(activity: Activity) = Unit

    fun onStop(activity: Activity) = Unit


    /**
     * Overload of `processGamerId` chosen by the String argument. It sends the raw auth key to the
     * gamer-id check, and `GamerIdCustomHandler` keeps the key to continue the custom sign-in.
     */
    private fun processGamerId(authKey: String, fApiName: String, listener: AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(authKey, GamerIdCustomHandler(authKey, fApiName, listener))
    }
}
