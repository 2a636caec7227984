package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.permission.CheckPermission
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine

internal object AuthV4Impl {

    const val AUTHV4_AGREEMENT_ACTION = "com.galvivo.authv4.AUTHV4_AGREEMENT"

    /**
     * Each context has its own SupervisorJob, so a failing child does not cancel its siblings.
     */
    internal val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    internal val defaultDispatcher: CoroutineContext = Dispatchers.Default + SupervisorJob()

    private var hasGoogleProvider = false
    private var isAutoSignIn = false

    internal var isSetup: Boolean = false

    internal var isInProgressSetup = false
    internal var isInProgressSign = false
    internal var isInProgressTerms = false

    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null

    private var playerInfo: AuthV4.PlayerInfo? = null
    private var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    private val setupScope = CoroutineScope(defaultDispatcher)
    private var idpList: ArrayList<AuthV4.ProviderType> = ArrayList()

    internal var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    /**
     * The callback runs once the policy request returns; the policy result itself is not passed
     * on.
     */
    internal fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, "GDPR") {
            callback()
        }
    }

    /**
     * Suspends until the permission flow reports back. The flow must call back exactly once, since
     * a second resume would throw.
     */
    internal suspend fun checkPermission(): Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG,"[Setup. Android permission check]")
        CheckPermission.launchFlow(Configuration.context) {
            cont.resume(it)
        }
    }

    /**
     * Compares this run's detection with the name and cause saved in Property, so analytics gets a
     * log only when the stored state changes.
     */
    internal fun checkEmulator() {

        val saveDetect   = Property.INSTANCE.getValue("EmulatorDetector","")
        val saveCause   =  Property.INSTANCE.getValue("EmulatorCause", "")
        val activity = HiveActivity.recentActivity
        val detector = EmulatorDetector(activity)

        try {
            val emulatorFindResult = detector.checkEmulator()
            // The clipboard copy and toast appear only when logging is enabled, and run on the
            // main thread because they touch UI.
            if (null != emulatorFindResult && Configuration.useLog) {
                Android.runOnMainThread {
                    Android.copyToClipboard(activity, "EmulatorDetector", emulatorFindResult.cause)
                    Toast.makeText(activity, emulatorFindResult.emulatorName, Toast.LENGTH_LONG)
                        .show()
                }
            }
            // First detection on this device: store the name and cause, and send one analytics
            // log.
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
                // Same emulator as before: log only when the cause changed, so repeated launches
                // with an unchanged cause send nothing.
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
            e.printStackTrace()
        }
    }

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

    private fun callbackCheckBlacklistNeedSignIn(
        logMsg: String,
        fApiName: String,
        listener: AuthV4.AuthV4MaintenanceListener
    ) {
        // Reported as an invalid session with AuthV4NeedSignIn, so the caller knows to sign in
        // before checking again.
        val resultAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, logMsg)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
        listener.onAuthV4Maintenance(resultAPI, null)
    }

    internal fun createMaintenanceRunnable(
        index: Int,
        maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>,
        listener: MaintenanceDialog.OnDismissListener
    ): Runnable {
        LoggerImpl.i(AuthV4.TAG,"[Setup : $index. process Maintenance : create Maintenance Runnable]")
        return Runnable {
            HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
                val orientation =
                    if (Util.isPortrait(HiveActivity.recentActivity))
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                putExtra("hive_ui_activity_orientation", orientation)
            }, object : OnActivityLifecycle() {
                // Set in onCreate. onDestroy reads it, so it relies on onCreate having run first.
                lateinit var dialog: MaintenanceDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    // The index is read when the activity is created, so the list must still hold
                    // that entry by then.
                    val maintenanceInfo = maintenanceInfoList[index]
                    dialog = MaintenanceDialog(activity, maintenanceInfo, object : MaintenanceDialog.OnDismissListener {
                        override fun onDismiss() {
                            // Finishes the host activity before telling the caller, so onDestroy
                            // sees isCalledFinish and does not dismiss the dialog again.
                            activity.finish()
                            listener.onDismiss()
                        }
                    })
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // When the activity is destroyed without finish, such as by the system, the
                    // dialog is dismissed here so it does not outlive its window.
                    if (isCalledFinish().not()) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
        }
    }

    /**
     * Returns an account with every field null until setup is done. After setup, vidType is "v4"
     * even when no player is stored.
     */
    internal fun getAccountV4(): HiveLifecycle.HiveAccount {
        val account = HiveLifecycle.HiveAccount()
        if (isSetup) {
            account.vidType = "v4"
            playerInfo?.let {
                // A player id of 0 means no player, and is given as a null vid.
                account.vid = if (it.playerId == 0L) null else it.playerId.toString()
                account.accessToken = it.playerToken
                account.did = it.did
                val providerInfo = it.providerInfoData[AuthV4.ProviderType.HIVE]
                providerInfo?.let { info ->
                    account.uid = info.providerUserId
                    account.uidSession = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
                }
                // A blank Hive provider user id clears both uid and session, so a session is never
                // returned without a uid.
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

    private fun requestProviderFriendsIdpUids(
        getProviderFriendsListLatch: CountDownLatch,
        mUids: ArrayList<String>,
        info: AuthV4.PlayerInfo?,
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4ProviderFriendsListener,
        fApiName: String
    ) {
        /* get Idp from each providerUid */
        try {
            LoggerImpl.w(AuthV4.TAG," Wait Get Profiles..")
            getProviderFriendsListLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // With no uids there is nothing to map, and the listener is never called on this path.
        if (mUids.isEmpty()) {
            LoggerImpl.w(AuthV4.TAG," Get Profile mUids is empty")
            return
        }

        val resultUIDtoPID = HashMap<String, Long>()

        // One count per uid, so the final await on this latch releases only after every getIdpUid
        // callback has run.
        val mGetIdByProviderIdLatchCount = mUids.size

        val playerGetIdpUidLatch = CountDownLatch(mGetIdByProviderIdLatchCount)
        // The loop latch is shared through AuthV4Network and replaced on every pass. Two of these
        // calls running at once would overwrite each other's latch.
        AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)

        // request one uid at a time, waiting on the loop latch before the next request
        for (i in mUids.indices) {
            LoggerImpl.iL(AuthV4.TAG," RUN Intenal playerGetIdpUid $i")
            LoggerImpl.iR(AuthV4.TAG," RUN Intenal playerGetIdpUid")
            AuthV4Network.getIdpUid(info, providerType, mUids[i]
            ) { resultApi, getIdpUid, mapIdpFromProviderUid ->
                LoggerImpl.i(AuthV4.TAG," playerGetIdpUid Done will countdown latch")
                // Results from all uids merge into one map; a uid returned twice keeps the last
                // player id written.
                if (mapIdpFromProviderUid.isNotEmpty()) {
                    resultUIDtoPID.putAll(mapIdpFromProviderUid)
                }
                LoggerImpl.apiCallbackLog(AuthV4.TAG,fApiName,resultApi.toString())
                playerGetIdpUidLatch.countDown()

                // Releases the wait at the end of this pass, so the next uid is requested only
                // after this reply arrives.
                AuthV4Network.GetIdpUidCountDown.loopLatch?.countDown()
            }

            try {
                AuthV4Network.GetIdpUidCountDown.loopLatch?.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // i is always below mUids.size here, so a fresh latch is made after every pass,
            // including the last.
            if(i<mUids.size) AuthV4Network.GetIdpUidCountDown.loopLatch = CountDownLatch(1)
        }
        try {
            LoggerImpl.w(AuthV4.TAG," playerGetIdpUid aWait Global? Latch ")
            // After the serial loop each callback has already counted down, so this wait normally
            // returns at once. It would hold only if a callback came back without reaching the
            // countdown.
            playerGetIdpUidLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Succeeds with an empty ResultAPI even when some getIdpUid calls returned errors; those
        // were only logged.
        listener.onGetProviderFriendsList(ResultAPI(), providerType, resultUIDtoPID)
    }

    internal fun internalConnect(localPlayerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, fApiName: String,  listener: AuthV4.AuthV4ConnectListener) {
        LoggerImpl.i(AuthV4.TAG,"[internalConnect]")
        AuthV4Network.connect(localPlayerInfo, provider) { result, conflictPlayerInfo ->
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4Connect(result, conflictPlayerInfo)
        }
    }

    internal fun internalCustomSignInProvider(authKey: String, player: String, fApiName: String, listener: AuthV4.AuthV4SignInListener) {
        LoggerImpl.i(AuthV4.TAG,"internalCustomSignInProvider")
        AuthV4Network.customAuthSignInIdp(authKey, player) { result, signInPlayerInfo ->
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4SignIn(result, signInPlayerInfo)
        }
    }

    private fun internalSelectConflictBind(localPlayerInfo: AuthV4.PlayerInfo,
                                           localRecentConflictPlayerInfo: AuthV4.PlayerInfo,
                                           conflictProviderInfo: AuthV4.ProviderInfo,
                                           fApiName: String,
                                           listener: AuthV4.AuthV4SignInListener
    ) {

        LoggerImpl.i(AuthV4.TAG,"internalSelectConflictBind")

        AuthV4Network.selectIdp(localPlayerInfo, localRecentConflictPlayerInfo,conflictProviderInfo) { result, selectedPlayerInfo ->
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4SignIn(result, selectedPlayerInfo)
        }

    }

    private fun internalSelectConflictSwitch(localPlayerInfo: AuthV4.PlayerInfo, conflictProviderInfo: AuthV4.ProviderInfo, fApiName: String,  listener: AuthV4.AuthV4SignInListener){

        LoggerImpl.i(AuthV4.TAG,"internalSelectConflictSwitch")
        // Logs out every other provider on the local player, keeping the conflicting one that will
        // be signed into.
        for (providerType in localPlayerInfo.providerInfoData.keys){
            if(providerType == conflictProviderInfo.providerType) continue

            val provider = AuthV4ProviderAdapter.getInstance(providerType)
            if (provider == null) {
                LoggerImpl.w(AuthV4.TAG, "[internalSelectConflictSwitch] this provider type is invalid. : $providerType")
                // One unknown provider type stops the whole switch. Providers already logged out
                // stay logged out, and the listener is never called.
                return
            }
            provider.logout { }
        }

        // The stored conflict is cleared before sign-in, so a later selection cannot reuse it.
        recentConflictPlayerInfo = null
        signInProvider(fApiName, conflictProviderInfo.providerType,listener)
    }

}
