/*
 * Runs the legacy sign-in API as one process-wide object: start-up, terms agreement, login and
 * logout, and an emergency mode that builds an account from stored sessions. Start-up is a chain
 * of steps whose log tags are numbered 1 to 6: permission check, get-agreement request,
 * processAgreement, onAgreementUIFinish, promotion info or pgsLoginProc, and then
 * processLoginType. Each step hands its result to a listener or handler object, and the chain ends
 * in onInitializeSuccess or onInitializeFail. Shared flags (isInitialize, isLoginInProgress,
 * isInProgressTerms, the initialize flags) block re-entry, and sessions, vids and agreement
 * records are read from and written to Property. Most results reach callers through a post to the
 * main looper.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.PlatformHelper
import com.galvivo.Promotion
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.EmulatorDetector
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.push.PushImpl
import com.galvivo.repayment.Repayment
import com.galvivo.social.SocialHiveImpl
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds all its state in plain vars with no locking. Every guard flag below is a simple
 * read-then-set, so two calls that overlap on different threads can both pass the same check.
 */
object AuthImpl {

    /**
     * Receives the outcome of the get-agreement request that requestGetAgreement starts through
     * GetAgreementHandler.
     */
    interface GetAgreementListener {
        fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse)
    }

    /**
     * Receives one of the PROCESS_AGREEMENT_* codes together with needToSave.
     * ignoreAgreementShowing uses that flag to decide whether the country and version record gets
     * written.
     */
    interface ProcessAgreementListener {
        fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave: Boolean)
    }

    /**
     * Passed from initialize into CheckPermissionCallback, so the permission step can hand control
     * back when it finishes.
     */
    interface AuthInitListener {
        fun onFinish(resultCode: Int)
    }

    /**
     * Completion callback for onAgreementUIFinish, which wraps it in AgreementUiFinishCheck. The
     * ON_AGREEMENT_UI_FINISH_* constants are the codes it is meant to carry.
     */
    interface AgreementUIFinishListener {
        fun onFinish(resultCode: Int)
    }

    /**
     * Callback for the end of the agreement stage. executeModules always reports (0, true) to it,
     * and so does onAgreementFinish for the listener stored in internalAfterAgreementListener.
     */
    interface AfterAgreementListener {
        fun onFinish(resultCode: Int, isAgreementSuccess: Boolean)
    }

    /**
     * Hears about the user's agreement. onAgreementUIFinish sends it USER_AGREE_SUCCESS whether or
     * not the agreement succeeded.
     */
    interface UserAgreeListener {
        fun onUserAgreeResult(callbackMsg: Int)
    }

    /**
     * Set to true only in onInitializeSuccess. showAdultConfirm, showTerms, login,
     * showLoginSelection, bindLogin, logout and getAccountV1 all refuse to work while it is false.
     */
    internal var isInitialize = false

    /**
     * Taken from AuthInitResult when start-up succeeds and cleared by memoryReset. requestUpdate
     * only goes ahead when this value is SELECT.
     */
    internal var loginType : Auth.LoginType? = null
    /**
     * Write this through setCurrentAccount, so that HiveLifecycle.account always matches it.
     */
    internal var currentAccount: Auth.Account? = null

    private var isEmergencyMode = false

    /**
     * Set by initializeV1. In this object it is cleared only on the configuration-parse failure
     * path in initialize.
     */
    internal var isInProgressInitializeV1: Boolean = false
    /**
     * Set by initialize before any work starts. While it is true, a later initialize gets
     * IN_PROGRESS. Here it is reset only when the configuration XML fails to parse.
     */
    internal var isInProgressInitialize: Boolean = false
    /**
     * Set by showTerms just before the terms UI opens. A second showTerms gets IN_PROGRESS until
     * the flag is cleared again.
     */
    internal var isInProgressTerms: Boolean = false

    /**
     * Must not be blank for showLoginSelection and bindLogin to go ahead. memoryReset clears it.
     */
    internal var recentSelectAccountUrl: String? = null
    /**
     * Starts at 0. processAgreement sets it to the server's agreement_version whenever it decides
     * the agreement must be shown, and onInitializeSuccess then stores it per country.
     */
    private var checkedAgreementVersion = 0
    /**
     * Copy of agreement_show from the latest processAgreement call. sendAgreementLogWithVid only
     * sends anything when this value is nonzero.
     */
    private var agreementShowValue = 0
    private var userAgreeListener: UserAgreeListener? = null
    private var internalAfterAgreementListener: AfterAgreementListener? = null
    /**
     * An InitializeCallback that wraps the caller's listener. It is set in initialize, and both
     * onInitializeSuccess and onInitializeFail report through it.
     */
    private var internalAuthInitializeListener: Auth.AuthInitializeListener? = null

    /**
     * Written by both setShowNotice and setShowsNoticePopup, which do exactly the same thing.
     */
    internal var showsNoticePopup = true
    private var peppermintCurrentUid: String = ""
    private var peppermintCurrentSession: String = ""
    /**
     * Set by sendAgreementLogWithVid just before it sends the agreement log request, and readable
     * through getLoginedVid.
     */
    private var loginedVid: String = ""

    /**
     * Set to true before a login or selection request starts. It is cleared again on every early
     * exit inside login and by memoryReset. getAccountV1 returns null and logout is refused while
     * it is set.
     */
    internal var isLoginInProgress: Boolean = false

    /**
     * Start-up step 1. CheckPermission runs its own flow, and CheckPermissionCallback receives
     * initListener so the chain can go on after the permission check.
     */
    private fun checkPermission(initListener: AuthInitListener) {
        LoggerImpl.i(Auth.TAG, "[initialize 1. Android 6.0 permission check]")
        CheckPermission.launchFlow(Configuration.context, CheckPermissionCallback(initListener))
    }

    fun isInitialize(): Boolean {
        return isInitialize
    }

    /**
     * Returns null in two cases: before start-up has finished, and while a login is running, so
     * the caller never sees the account in the middle of a change. Otherwise it returns
     * currentAccount, which may itself be null.
     */
    fun getAccountV1(): Auth.Account? {

        if (!isInitialize) {
            val msg = "[getAccount] need initialize first"
            LoggerImpl.w(Auth.TAG, msg)
            return null
        }

        if (isLoginInProgress) {
            val msg = "[getAccount] login is already in progress"
            LoggerImpl.w(Auth.TAG, msg)
            return null
        }

        LoggerImpl.iL(Auth.TAG, "[getAccount] : $currentAccount")

        return currentAccount
    }

    /**
     * Never returns null. Wherever getAccountV1 would give null, the caller gets a new empty
     * Account instead.
     */
    fun getAccount(): Auth.Account {
        return getAccountV1() ?: Auth.Account()
    }

    fun getLoginType(): Auth.LoginType? {
        return loginType
    }

    /**
     * Entry point for start-up, shared by initializeV1 and initializeV4. Each early failure clears
     * what it needs and posts the result to the main looper, so the caller's listener never runs
     * inside this call. Once checkPermission has started the asynchronous chain, the emulator
     * check below still runs at once on the calling thread. It does not wait for the chain to
     * finish.
     */
    fun initialize(
        initializeListener: Auth.AuthInitializeListener?,
        engagementListener: Promotion.EngagementListener?,
        initListener: AuthImpl.AuthInitListener
    ) {
        // if AuthV4 is already setup, return error
        if (AuthV4Impl.isSetup) {
            // The result is posted even when the caller is already on the main thread, so the
            // listener runs after initialize has returned. The AuthV4 check comes before the
            // in-progress flag is set, so this exit leaves no flag to clear.
            Handler(Looper.getMainLooper()).post {
                val message = "AuthV4 is already setup. Please use AuthV4 class."
                LoggerImpl.w(Auth.TAG, message)
                initializeListener?.onAuthInitialize(
                    ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthOnRunningV4, message), null
                )
            }
            return
        }
        // Return progress
        if (isInProgressInitialize) {
            Handler(Looper.getMainLooper()).post {
                val message = "AuthV4 Setup is already in progress!"
                LoggerImpl.w(Auth.TAG, message)
                initializeListener?.onAuthInitialize(
                    ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthInProgressInitialize, message), null
                )
            }
            return
        }
        // Set before any further work. Any later exit that ends start-up early must reset it, or
        // every following initialize gets IN_PROGRESS.
        isInProgressInitialize = true

        // The caller's API name is taken here and passed into InitializeCallback, so the final
        // callback log is tagged with the public method the app called.
        val apiName = LoggerImpl.getCallMethodName(2)
        // Builds a debug banner with the SDK version. The line with referenced service versions is
        // added only when that string is not empty.
        val messageBuf = StringBuffer().apply {
            append("\n=== SDK Version ===\n")
            append("HIVE SDK=${Configuration.hiveSDKVersion}")
            val services = Configuration.referenceSDKVersion
            if (services.isNotEmpty()) {
                append("\n$services")
            }
            append("\n=== SDK Version ===\n\n\n")
        }
        LoggerImpl.d(Auth.TAG, messageBuf.toString())

        //CPI engagement listener set
        PromotionImpl.setEngagementListener(engagementListener)

        // The configuration XML must parse before anything else can run. On failure both
        // in-progress flags are cleared so that initialize can be called again.
        val succParseXml = ConfigurationImpl.parseXmlConfigurationFile()
        if (!succParseXml) {
            isInProgressInitialize = false
            isInProgressInitializeV1 = false
            Handler(Looper.getMainLooper()).post {
                val message = "parse error - check configuration xml file"
                LoggerImpl.w(Auth.TAG, message)
                initializeListener?.onAuthInitialize(
                    ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidConfigurationXml, message), null
                )
            }
            return
        }

        //Debug for IDFA (Google AID)
        val advertisingId = Android.advertisingId
        // Debug log only. When no advertising id can be read, the banner holds an explanatory text
        // instead of the id.
        val adIdBuf = StringBuffer().apply {
            append("\n=== Advertising ID in initialize ===\n")
            if (advertisingId != null) {
                append(advertisingId)
            } else {
                append("It could not obtained Advertising Id from com.galvivo.base.Android.advertisingId")
            }
            append("\n=== Advertising ID ===\n\n")
        }
        LoggerImpl.d(adIdBuf.toString())

        Android.isEmulator()

        //Discard stacked log from before initialized,
        RemoteLoggerV2.discardStackedLog()

        //if use SDCARD is set, then enable the storage permission request
        if ((Configuration.permissions[Configuration.HIVEPermissionType.SDWRITE] as? Boolean) ?: false) {
            CheckPermission.setEnableRequestStoragePermission()
        }

        // The wrapper is stored before the referrer request and the permission flow begin. That
        // way onInitializeFail or onInitializeSuccess can reach the caller whichever step ends the
        // chain.
        internalAuthInitializeListener = InitializeCallback(apiName, initializeListener)
        LoggerImpl.i(Auth.TAG, String.format("[API_CALL] ===  %s() ===\nlistener = %s", "Auth.initialize()", initializeListener))

        // The referrer is sent only when the stored flag is exactly "false". A missing value does
        // not match, so nothing is sent.
        if(Property.INSTANCE.getValue("auth.is_sent_referrer") == "false") {
            AuthNetwork.ActiveUser.referrer(InitializeReferrerCallback)
        }

        // Starts the asynchronous chain. The emulator logging below runs right after this call
        // returns, not after the chain has finished.
        checkPermission(initListener)

        //Emulator logging
        val preEmulatorName = Property.INSTANCE.getValue("EmulatorDetector", "")
        val preEmulatorCause = Property.INSTANCE.getValue("EmulatorCause", "")
        val activity = HiveActivity.getRecentActivity()

        // checkEmulator returns null when no emulator is found. The result is compared with the
        // stored pair below, and a log is sent only when that pair changes.
        val emulator = EmulatorDetector(activity)
        try {
            val detectInfo = emulator.checkEmulator()

            // with logging enabled, copy the emulator cause to the clipboard and show the emulator name
            if (detectInfo != null && Configuration.useLog) {
                Android.runOnMainThread(Runnable {
                    Android.copyToClipboard(activity, "EmulatorDetector", detectInfo.cause)
                    Toast.makeText(HiveActivity.getRecentActivity(), detectInfo.emulatorName, Toast.LENGTH_LONG).show()
                })
            }

            // Four cases. Stored "" and now X found: store X and its cause, then send. Stored X
            // and now none found: clear the cause, send (X, ""). Stored X and X found with a new
            // cause: update the cause, then send. Stored X and Y found: store Y, then send. When
            // nothing was stored and nothing is found, nothing happens.
            if (preEmulatorName.isEmpty() && detectInfo != null) {
                // First emulator find - Send client_emulator_basedata
                val emulatorName = detectInfo.emulatorName
                val emulatorCause = detectInfo.cause
                Property.INSTANCE.setValue("EmulatorDetector", emulatorName)
                Property.INSTANCE.setValue("EmulatorCause", emulatorCause)

                AnalyticsImpl.sendClientEmulatorBaseDataLog(emulatorName, emulatorCause)
            } else if (preEmulatorName.isNotEmpty() && detectInfo == null) {
                // Emulator found before but not found now
                Property.INSTANCE.setValue("EmulatorCause", "")
                AnalyticsImpl.sendClientEmulatorBaseDataLog(preEmulatorName, "")

                // The stored name is written back unchanged, so only the cause is cleared. If the
                // same emulator is found on a later run, it takes the same-name branch and the new
                // cause is sent.
                Property.INSTANCE.setValue("EmulatorDetector", preEmulatorName)
            } else if (preEmulatorName.isNotEmpty() && detectInfo != null) {
                if (preEmulatorName == detectInfo.emulatorName) {
                    // check diff emulator cause
                    if (preEmulatorCause != detectInfo.cause) {
                        val emulatorCause = detectInfo.cause
                        Property.INSTANCE.setValue("EmulatorCause", emulatorCause)

                        AnalyticsImpl.sendClientEmulatorBaseDataLog(preEmulatorName, emulatorCause)
                    }
                } else {
                    val emulatorName = detectInfo.emulatorName
                    val emulatorCause = detectInfo.cause
                    Property.INSTANCE.setValue("EmulatorDetector", emulatorName)
                    Property.INSTANCE.setValue("EmulatorCause", emulatorCause)

                    AnalyticsImpl.sendClientEmulatorBaseDataLog(emulatorName, emulatorCause)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Start-up for the v1 entry point. The zone is set and old v1 property data is migrated before
     * initialize runs, so initialize reads data that has already been moved.
     */
    fun initializeV1(
        zone: com.prilerex.hivecore.Configuration.ZoneType,
        initializeListener: Auth.AuthInitializeListener?,
        engagementListener: Promotion.EngagementListener?
    ){
        LoggerImpl.i(Auth.TAG, "initializeV1, server state set (isSDKv1: ${!HiveLifecycle.isStandAlone})")

        // A repeat call while v1 start-up is running returns without any callback at all. This
        // differs from initialize's own check, which does report IN_PROGRESS.
        if (isInProgressInitializeV1) {
            return
        }
        isInProgressInitializeV1 = true

        ConfigurationImpl.zone = zone
        ConfigurationImpl.migrateSdkv1PropData()

        initialize(initializeListener, engagementListener, InitializeV1Callback())
    }

    /**
     * Marks the lifecycle as not stand-alone before start-up. It has no guard of its own and
     * relies on the checks inside initialize.
     */
    fun initializeV4(
        initializeListener: Auth.AuthInitializeListener?,
        engagementListener: Promotion.EngagementListener?
    ) {
        LoggerImpl.i(Auth.TAG, "initializeV4")
        HiveLifecycle.isStandAlone = false

        initialize(initializeListener, engagementListener, InitializeV4Callback())
    }

    /**
     * When the listener is null, the call only logs and returns. When start-up has not finished,
     * NEED_INITIALIZE is reported right away on the calling thread, not posted. Otherwise the UI
     * activity opens with a clear background, and AdultConfirmLifecycle delivers the result.
     */
    fun showAdultConfirm(
        listener: Auth.AuthAdultConfirmListener?
    )
    {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[showAdultConfirm] AuthAdultConfirmListener is null")
            return
        }

        if (!isInitialize) {
            val msg = "[showAdultConfirm] need initialize first"
            LoggerImpl.w(Auth.TAG, msg)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, msg)
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener.onAuthAdultConfirm(result)
            return
        }

        val intent = Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, AdultConfirmLifecycle(apiName, listener))
    }

    /**
     * Uses the stored review URL for the terms page. That value may be null and is passed on
     * unchanged.
     */
    fun showTerms(listener: Auth.AuthShowTermsListener?)
    {
        val reviewUrl = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_REVIEW_URL)
        showTerms(reviewUrl, listener)
    }

    /**
     * The checks run in a fixed order: null listener (log only), not yet initialized, terms
     * already showing. The latter two call the listener at once on the calling thread.
     */
    fun showTerms(url: String?, listener: Auth.AuthShowTermsListener?)
    {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[showTerms] AuthShowTermsListener is null")
            return
        }

        if (!isInitialize) {
            val message = "[showTerms] need initialize first"
            LoggerImpl.w(Auth.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, message)
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener.onAuthShowTerms(result)
            return
        }

        if (isInProgressTerms) {
            val message = "[showTerms] is in progress."
            LoggerImpl.w(Auth.TAG, message)
            listener.onAuthShowTerms(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthCanceled, message)
            )
            return
        }
        // Cleared by TermsLifecycle when the terms UI finishes; until then further calls get
        // IN_PROGRESS.
        isInProgressTerms = true

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), TermsLifecycle(url, apiName, listener))
    }

    /**
     * Has no initialize check. isShow and the caller's API name go to CheckMaintenanceCallback,
     * which handles the notice response.
     */
    fun checkMaintenance(isShow: Boolean, authMaintenanceListener: Auth.AuthMaintenanceListener) {
        LoggerImpl.i(Auth.TAG, "checkMaintenance")

        val apiName = LoggerImpl.getCallMethodName(2)

        AuthNetwork.ActiveUser.getNotice().request(CheckMaintenanceCallback(isShow, apiName, authMaintenanceListener))
    }

    /**
     * Passes the request on to PermissionImpl. The handler carries the caller's API name for the
     * callback log.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val apiName = LoggerImpl.getCallMethodName(2)

        PermissionImpl.requestPermissionViewData(PermissionViewDataHandler(apiName, listener))
    }

    /**
     * Rejects the call in this order: null listener (log only), not initialized, login already
     * running, null type. Each rejection goes through onLoginFinish with no account, so the
     * listener gets it in a post to the main looper.
     */
    fun login(loginType: Auth.LoginType?, listener: Auth.AuthLoginListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[Login] AuthLoginListener is null")
            return
        } else if (!isInitialize) {
            val message = "[Login] need initialize first"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, message),
                loginType, null, null, apiName, listener)
            return
        } else if (isLoginInProgress) {
            val message = "[Login] login is already in progress"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthInProgressLoginLogout, message),
                loginType, null, null, apiName, listener)
            return
        } else if (loginType == null) {
            val message = "[Login] invalid loginType param (null)"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidParamLoginType, message),
                loginType, null, null, apiName, listener)
            return
        }
        // Set before the stored sessions are read. Each branch below that returns without starting
        // a request clears it again.
        isLoginInProgress = true

        val vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val vidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
        val guestSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val accountSession = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

        // AUTO needs at least one stored session. It then uses guest login when a guest vid
        // exists, and account login otherwise. For example, a guest session "s" with a blank vid
        // leads to account login. GUEST is refused once a guest vid exists. ACCOUNT always opens
        // the login UI.
        when (loginType) {
            Auth.LoginType.AUTO -> {
                if (guestSession.isNullOrBlank() && accountSession.isNullOrBlank()) {
                    val message = "[Login] invalid loginType param (AUTO). not found session key. Please use the GUEST or ACCOUNT login type."
                    LoggerImpl.w(Auth.TAG, message)
                    isLoginInProgress = false
                    onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidParamSessionKey, message),
                        loginType, null, null, apiName, listener)
                    return
                }

                if (!vid.isNullOrBlank()) {
                    internalGuestLogin(apiName, listener)
                } else {
                    internalAccountLogin(apiName, listener)
                }
            }
            Auth.LoginType.GUEST -> {
                if (!vid.isNullOrBlank()) {
                    val message = "[Login] invalid loginType param (GUEST). Guest vid is exist. Please use the AUTO or ACCOUNT login type."
                    LoggerImpl.w(Auth.TAG, message)
                    isLoginInProgress = false
                    onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidParamVID, message),
                        loginType, null, null, apiName, listener)
                    return
                }

                internalGuestLogin(apiName, listener)
            }
            Auth.LoginType.ACCOUNT -> {
                internalAccountLogin(apiName, listener)
            }
            else -> {
                val message = "[Login] invalid loginType param $loginType"
                LoggerImpl.w(Auth.TAG, message)
                isLoginInProgress = false
                onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidParamLoginType, message),
                    loginType, null, null, apiName, listener)
                return
            }
        }
    }

    /**
     * Account login runs in the UI activity with a clear background. InternalAccountLoginLifecycle
     * reports the outcome to the listener.
     */
    private fun internalAccountLogin(apiName: String, listener: Auth.AuthLoginListener) {
        LoggerImpl.i(Auth.TAG, "[Login] [internalAccountLogin]")

        val intent = Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, InternalAccountLoginLifecycle(apiName, listener))
    }

    /**
     * Guest login is one network request to the login centre, and InternalGuestLoginHandler
     * handles its response.
     */
    private fun internalGuestLogin(apiName: String, listener: Auth.AuthLoginListener) {
        LoggerImpl.i(Auth.TAG, "[Login] [internalGuestLogin]")

        AuthNetwork.LoginCenter.guestLogin().request(InternalGuestLoginHandler(apiName, listener))
    }

    /**
     * Opens account selection. It needs start-up to be done, no login running, a non-blank
     * selection URL and both vid maps. After that, the stored guest vid, guest session, uid and
     * uid session token must all be non-blank, the same test that selectionSessionCheck makes.
     */
    fun showLoginSelection(currentVidData: Map<String, Any?>?, usedVidData: Map<String, Any?>?, listener: Auth.AuthLoginListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[selectLogin] AuthLoginListener is null")
            return
        } else if (!isInitialize) {
            val msg = "[selectLogin] need initialize first"
            LoggerImpl.w(Auth.TAG, msg)
            onLoginFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, msg),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        } else if (isLoginInProgress) {
            val msg = "[selectLogin] login is already in progress"
            LoggerImpl.w(Auth.TAG, msg)
            onLoginFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthInProgressLoginLogout, msg),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        } else if (recentSelectAccountUrl.isNullOrBlank()) {
            val msg = "[selectLogin] select web url is empty. Please try login first"
            LoggerImpl.w(Auth.TAG, msg)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidSelectedAccountURL, msg),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        } else if (currentVidData == null || usedVidData == null) {
            val msg = "[selectLogin] invalid vid data (null)"
            LoggerImpl.w(Auth.TAG, msg)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidParamVID, msg),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        }

        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val guestVidType = Property.INSTANCE.getValue(AuthKeys.GUEST_VID_TYPE)
        val guestSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        val uid = Property.INSTANCE.getValue(SocialKeys.UID)
        val uidSessionToken = Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN)

        // isLoginInProgress has not been set yet at this point, so this rejection has nothing to
        // reset.
        if (guestVid.isNullOrBlank() || guestSession.isNullOrBlank() ||
            uid.isNullOrBlank() || uidSessionToken.isNullOrBlank()) {

            val message = "[selectLogin] invalid account session"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthInvalidAccountSession, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        }

        // The profile is fetched first. LoginSelectProfileListener continues the selection with
        // both vid maps once the profile is there.
        isLoginInProgress = true
        SocialHiveImpl.getMyProfile(LoginSelectProfileListener(currentVidData, usedVidData, apiName, listener))
    }

    /**
     * Has no check for start-up or for a login already running. It only requires the object's
     * loginType, not a parameter, to be SELECT. The wrong-type case is reported with
     * INVALID_SESSION and code AuthInvalidParamLoginType.
     */
    fun requestUpdate(select: String, listener: Auth.AuthLoginListener?, apiName: String) {
        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[$apiName] AuthLoginListener is null")
            return
        } else if (loginType != Auth.LoginType.SELECT) {
            val message = "[$apiName] LoginType is not SELECT. current is $loginType"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthInvalidParamLoginType, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        }

        AuthNetwork.LoginCenter.update(select).request(UpdateHandler(apiName, listener))
    }

    /**
     * Checks the same preconditions as showLoginSelection and also needs a non-blank selectedVid.
     * It then calls requestUpdate, which adds the SELECT login-type check.
     */
    fun bindLogin(selectedVid: String, listener: Auth.AuthLoginListener?) {
        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[$apiName] AuthLoginListener is null")
            return
        } else if (!isInitialize) {
            val message = "[$apiName] need initialize first"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        } else if (isLoginInProgress) {
            val message = "[$apiName] login is already in progress"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthInProgressLoginLogout, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener)
            return
        } else if (recentSelectAccountUrl.isNullOrBlank()) {
            val message = "[$apiName] select web url is empty. Please try login first"
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidSelectedAccountURL, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener
            )
            return
        } else if (selectedVid.isBlank()) {
            val message = "[$apiName] selected vid is empty or null."
            LoggerImpl.w(Auth.TAG, message)
            onLoginFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthInvalidSelectedVID, message),
                Auth.LoginType.ACCOUNT, null, null, apiName, listener
            )
            return
        }

        requestUpdate(selectedVid, listener, apiName)
    }

    /**
     * Refused before start-up and while a login is running. Both refusals, and the network result
     * through LogoutHandler, end in onLogoutFinish.
     */
    fun logout(listener: Auth.AuthLogoutListener?) {
        LoggerImpl.i(Auth.TAG, "[logout]")

        val apiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(Auth.TAG, "[logout] AuthLogoutListener is null")
            return
        } else if (!isInitialize) {
            val msg = "[logout] need initialize first"
            LoggerImpl.w(Auth.TAG, msg)
            onLogoutFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthNotInitialized, msg), apiName, listener)
            return
        } else if (isLoginInProgress) {
            val msg = "[logout] login is already in progress"
            LoggerImpl.w(Auth.TAG, msg)
            onLogoutFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthInProgressLoginLogout, msg), apiName, listener)
            return
        }

        AuthNetwork.LoginCenter.logout().request(LogoutHandler(apiName, listener))
    }

    /**
     * A null list leaves the list already set in the core configuration unchanged.
     */
    fun setFacebookPermission(permission: List<String>?) {
        permission?.let {
            com.prilerex.hivecore.Configuration.facebookPermissionList = it
        }
    }

    fun setPermissionViewState(isOn: Boolean) {
        ConfigurationImpl.hivePermissionViewOn = isOn
    }

    /**
     * Start-up step 5-1. It asks for promotion download info with the "v1" argument.
     */
    fun requestPromotionDownloadInfo()
    {
        //promotion download info 받기
        LoggerImpl.i(Auth.TAG, "[initialize 5-1. request promotion download info, CPI]")
        PromotionImpl.requestDownloadInfo("v1")
    }

    /**
     * Start-up step 1-1. onFinish goes to WhitelistDomainHandler, which calls it when the
     * whitelist request completes.
     */
    fun requestGetWhitelistDomain(onFinish: () -> Unit)
    {
        LoggerImpl.i(AuthV4.TAG, "[initialize 1-1. provision/get-whitelist-domain \ud1b5\uc2e0]")
        AuthNetwork.ActiveUser.getWhiteListDomainByActiveUser(WhitelistDomainHandler(onFinish))
    }

    /**
     * Start-up step 6. It chooses the first login type from stored data. A stored session gives
     * AUTO, with the account session checked before the guest session. Otherwise a PGS login gives
     * AUTO, and otherwise an authorized user gives ACCOUNT. If none of these holds, the result is
     * GUEST.
     */
    private fun processLoginType(isPGSLogin: Boolean, playerId: String?, playerName: String?)
    {
        LoggerImpl.i(Auth.TAG, "[initialize 6. processLoginType]")

        // IS_AUTHORIZED defaults to "false", and toBoolean is true only for "true" in any letter
        // case.
        val isAuthorized = Property.INSTANCE.getValue(AuthKeys.IS_AUTHORIZED, "false").toBoolean()
        val did = Property.INSTANCE.getValue(AuthKeys.DID)

        var vid : String? = null
        var firstLoginType = Auth.LoginType.GUEST

        //no loginType
        val lastVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        when {
            !Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID).isNullOrBlank() -> vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            !lastVid.isNullOrBlank() -> vid = lastVid
        }

        var session : String? = null
        if (!Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY).isNullOrBlank()) {
            session = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
        } else if (!Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY).isNullOrBlank()) {
            session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        }

        if (!session.isNullOrBlank()) {
            //do auto
            firstLoginType = Auth.LoginType.AUTO
        } else if (isPGSLogin) {
            //login pgs
            firstLoginType = Auth.LoginType.AUTO
        } else if (isAuthorized) {
            //this user is signed
            firstLoginType = Auth.LoginType.ACCOUNT
        }

        // Only GUEST needs the server's pre-login answer. For example, with no sessions, no PGS
        // login and IS_AUTHORIZED "true", the type is ACCOUNT and start-up succeeds with no
        // network call.
        if (firstLoginType == Auth.LoginType.GUEST) {
            LoggerImpl.i(Auth.TAG, "[processLoginType] request LoginCenter - preLogin")
            AuthNetwork.LoginCenter.preLogin().request(PreLoginHandler(isAuthorized, did, isPGSLogin, playerName, playerId))
        } else {
            onInitializeSuccess(Auth.AuthInitResult(isAuthorized, firstLoginType, did, isPGSLogin, playerName, playerId))
        }
    }

    /**
     * A null account is not passed to the lifecycle. A new empty HiveAccount is put there instead.
     */
    fun setCurrentAccount(value: Auth.Account?) {
        currentAccount = value

        HiveLifecycle.account = value ?: HiveLifecycle.HiveAccount()
    }

    /**
     * Plain holders for the peppermint uid and session. Nothing here checks or changes the values.
     */
    fun getPeppermintCurrentUid(): String {
        return peppermintCurrentUid
    }

    fun setPeppermintCurrentUid(value: String) {
        peppermintCurrentUid = value
    }

    fun getPeppermintCurrentSession(): String {
        return peppermintCurrentSession
    }

    fun getLoginedVid(): String {
        return loginedVid
    }

    fun setPeppermintCurrentSession(value: String) {
        peppermintCurrentSession = value
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Start-up step 2. The PERMISSION_POPUP funnel log is sent before the request.
     * GetAgreementHandler gives the response to the listener.
     */
    fun requestGetAgreement(listener: GetAgreementListener)
    {
        LoggerImpl.i(Auth.TAG, "[initialize 2. RequestGetAgreement]")

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PERMISSION_POPUP)

        AuthNetwork.ActiveUser.getAgreement().request(GetAgreementHandler(listener))
    }

    /**
     * Marks the agreement log as sending and writes the properties to storage before the UI is
     * posted. Whether the v1 dialog or the v4 agreement UI is used is decided by configuration on
     * the main thread.
     */
    fun needAgreementShowing(responseGetAgreementData: GetAgreement.GetAgreementResponse)
    {
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_SENDING)
        Property.INSTANCE.writeProperties()

        Handler(Looper.getMainLooper()).post {
            val isAuthV1Agreement = ConfigurationImpl.authV1Agreement
            if (isAuthV1Agreement) {
                LoggerImpl.d(Auth.TAG, "[needAgreementShowing] set auth v1 style agreement")

                val configuration = Configuration
                // The v1 dialog gets the version, the URL and the extra URL as intent extras.
                // startActivityCatching is used to open it.
                val intent = Intent(configuration.context, UserAgreeDialog::class.java)
                intent.putExtra("agreement_version", responseGetAgreementData.agreement_version)
                intent.putExtra("url", responseGetAgreementData.agreement_url)
                intent.putExtra("agreement_ex_url", responseGetAgreementData.agreement_ex_url)
                configuration.context.startActivityCatching(intent)
            } else {
                LoggerImpl.d(Auth.TAG, "[needAgreementShowing] set auth v4 style agreement")
                processAgreementShowing(responseGetAgreementData)
            }
        }
    }

    /**
     * Turns the get-agreement response into a single v4 Agreement. It writes the fields into a
     * JSON object first and then reads them back, then filters the item and either opens the
     * agreement UI or finishes the agreement stage at once.
     */
    private fun processAgreementShowing(responseGetAgreementData: GetAgreement.GetAgreementResponse) {
        LoggerImpl.i(Auth.TAG, "[processAgreementShowing]")

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val agreements = mutableListOf<AuthV4Impl.Agreement>()
        val agreementJson = JSONObject()
        try {
            agreementJson.apply {
                // The show flag is true only when agreement_show is exactly 1. The type is "terms"
                // or "sms", depending on typeTerms.
                put("show", responseGetAgreementData.agreement_show == 1)
                put("view_mode", "require")
                put("type", if (responseGetAgreementData.typeTerms) "terms" else "sms")
                put("scheme", responseGetAgreementData.agreement_scheme)
                put("terms_id", "")
                // The version is stored as a string and read back with optInt, which parses
                // numeric strings. For example, 3 becomes "3" and then 3 again, while a value that
                // cannot be parsed would give -1.
                put("version", responseGetAgreementData.agreement_version.toString())
                put("template", "")
                put("url", responseGetAgreementData.agreement_url)
                put("review_url", responseGetAgreementData.agreement_review_url)
            }
        } catch (e: Exception) {
            LoggerImpl.w("[processAgreementShowing] agreementJson put exception: $e")
        }
        try {
            val show = agreementJson.optBoolean("show")
            val viewMode =
                AuthV4Impl.Agreement.ViewMode.getViewMode(agreementJson.optString("view_mode"))
                    ?: AuthV4Impl.Agreement.ViewMode.OPTION
            val type = agreementJson.optString("type")
            if (type.isNullOrBlank()) {
                throw Exception("invalid agreement type: $type")
            }
            val url = agreementJson.optString("url")
            // No group_code is written into this JSON, so optString returns an empty string here.
            val groupCode = agreementJson.optString("group_code")
            val version = agreementJson.optInt("version", -1)
            val reviewUrl = agreementJson.optString("review_url")
            val scheme = agreementJson.optString("scheme")

            val agreement = AuthV4Impl.Agreement(
                "", responseGetAgreementData.hive_country, show, viewMode, type, url, groupCode, version, reviewUrl, scheme, null
            )
            agreements.add(agreement)
        } catch (e: Exception) {
            LoggerImpl.w("[processAgreementShowing] ResponseGetAgreementData agreement data exception: $e")
        }

        // An item is kept when it is shown and has a non-blank URL, or when it has a non-blank
        // scheme. For example, show=false with scheme "x" is kept. When nothing is kept, the UI is
        // skipped and the agreement stage finishes directly.
        if (agreements.isNotEmpty()) {
            val filterAgreements = arrayListOf<AuthV4Impl.Agreement>().apply {
                for (agreement in agreements) {
                    if ((agreement.show && !agreement.url.isNullOrBlank()) || !agreement.scheme.isNullOrBlank()) {
                        add(agreement)
                    }
                }
            }

            if (filterAgreements.isNotEmpty()) {
                HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    AgreementShowingLifecycle(filterAgreements)
                )
            } else {
                onAgreementFinish()
            }
        } else {
            onAgreementFinish()
        }
    }

    /**
     * Handles the result of the agreement UI. Only a list with exactly one item is read. Every
     * other input, null or empty included, goes straight to onAgreementFinish.
     */
    internal fun onAgreementUiResult(agreementList: ArrayList<AuthV4Impl.Agreement>?) {
        if (agreementList != null && agreementList.size == 1) {
            val agreement: AuthV4Impl.Agreement? = agreementList[0]
            if (agreement != null) {
                val parameter = agreement.parameter
                // which agreement the result parameter carries
                val agreementType = when {
                    parameter == null -> null
                    !TextUtils.isEmpty(parameter["agreement"]) -> "agreement"
                    !TextUtils.isEmpty(parameter["agreement_ex"]) -> "agreement_ex"
                    else -> null
                }

                // A main agreement stores the version, the scheme, the AGREE privacy state and the
                // agreed-ever flag, and writes them to storage. The AGREE state is not COMPLETED,
                // so isCheckedAgreement stays false until executeModules runs.
                if (TextUtils.equals("agreement", agreementType)) {
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_VERSION, agreement.version.toString())
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, agreement.scheme)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_AGREED_EVER, "true")
                    Property.INSTANCE.writeProperties()

                    // The parameter is decoded from Base64 and read as JSON. A push setting in
                    // "item" goes to PushImpl with true. If decoding or parsing fails, the error
                    // is dropped and the values already stored above stay.
                    parameter?.get("agreement")?.toByteArray()?.let { with(StringUtil) { it.toBase64Decode() } }?.let {
                        try {
                            JSONObject(String(it)).optJSONObject("item")?.let { item ->
                                if (item.has("push")) {
                                    val push = item.optBoolean("push", false)
                                    val nightPush = item.optBoolean("night_push", false)
                                    PushImpl.onAgreement(true, Push.RemotePush(push, nightPush))
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (TextUtils.equals("agreement_ex", agreementType) && parameter != null) {
                    val agreementExParamString = parameter["agreement_ex"]
                    var agreementExJson: JSONObject? = null
                    try {
                        // The extra agreement is URL-decoded first and then Base64-decoded as
                        // CRLF. A failure in either step leaves the JSON null.
                        val decoded = Base64.decode(URLDecoder.decode(agreementExParamString, "UTF-8"), Base64.CRLF)
                        agreementExJson = JSONObject(String(decoded))
                    } catch (e: Exception) {
                    }

                    if (agreementExJson != null) {
                        // optInt gives 0 when "sms" is missing, so a JSON of {} stores "0". Only
                        // values other than 0 and 1 store "null". A JSON that cannot be parsed
                        // also stores "null" through the else branch.
                        val sms = agreementExJson.optInt("sms")
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_STATE, if (sms == 1) "1" else if (sms == 0) "0" else "null")
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA, agreement.url)
                    } else {
                        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_EX_STATE, "null")
                    }
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_AGREED_EVER, "true")
                    Property.INSTANCE.writeProperties()
                }
            }
        }
        // Runs for every input, so the agreement stage always moves on whether or not any result
        // was stored.
        onAgreementFinish()
    }

    /**
     * need SMS agreement showing
     */
    private fun needSMSShowing(recvGetAgreementData: GetAgreement.GetAgreementResponse, listener: AuthImpl.ProcessAgreementListener)
    {
        // The agreement URL is cleared before SHOW_AGREEMENT is reported with needToSave true. If
        // this response then reaches processAgreementShowing, the item passes the filter only
        // through a non-blank scheme.
        recvGetAgreementData.agreement_url = ""
        listener.onFinish(AuthImpl.PROCESS_AGREEMENT_SHOW_AGREEMENT, recvGetAgreementData, true)
    }

    fun setUserAgreeListener(callback: UserAgreeListener)
    {
        this.userAgreeListener = callback
    }

    fun getUserAgreeListener(): UserAgreeListener?
    {
        return this.userAgreeListener
    }

    /**
     * onAgreementUIFinish sends USER_AGREE_SUCCESS to the user-agree listener.
     */
    val USER_AGREE_SUCCESS = 0
    val USER_AGREE_PRIVACY_SUCCESS = 1000

    fun setInternalAfterAgreementListener(listener: AfterAgreementListener)
    {
        internalAfterAgreementListener = listener
    }

    fun getInternalAfterAgreementListener(): AfterAgreementListener?
    {
        return internalAfterAgreementListener
    }

    /**
     * Result codes of processAgreement: 0 means show the agreement UI, 1 means skip the UI, and 2
     * means the server returned an error.
     */
    internal const val PROCESS_AGREEMENT_SHOW_AGREEMENT = 0
    internal const val PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT = 1
    internal const val PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING = 2

    /**
     * Start-up step 3. It chooses how to handle the get-agreement response. A server error (errno
     * not 0) gives NOT_TO_DO_ANYTHING. When both show flags are 0, push settings are read from the
     * scheme and the UI is skipped. In every other case the stored per-country version decides
     * whether the agreement is shown again.
     */
    fun processAgreement(responseGetAgreementData: GetAgreement.GetAgreementResponse, listener: AuthImpl.ProcessAgreementListener) {
        LoggerImpl.i(Auth.TAG, "[initialize 3. processAgreement]")

        // Saved before any branch runs, so the later agreement log check sees the show flag from
        // this response.
        agreementShowValue = responseGetAgreementData.agreement_show
        val agreementScheme = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_SCHEME_DATA)
        val agreementExScheme = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA)
        val agreedEver = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_AGREED_EVER)

        val hasGameScheme = !agreementScheme.isNullOrBlank()
        val hasSMSScheme = !agreementExScheme.isNullOrBlank()
        val isAgreedEver = agreedEver.toBoolean()

        if (responseGetAgreementData.errno == 0)
        {
            if (responseGetAgreementData.agreement_show == 0 &&
                responseGetAgreementData.agreement_ex_show == 0
            )
            {
                LoggerImpl.i(Auth.TAG, "processAgreement, case 2")

                if (responseGetAgreementData.agreement_scheme.isNotBlank()) {
                    try {
                        // The push settings come from the "agreement" query parameter of the
                        // scheme URI. They are Base64-decoded and parsed as JSON, and PushImpl is
                        // called with false. A missing or bad parameter is only logged.
                        val encodedAgreement = Uri.parse(responseGetAgreementData.agreement_scheme).getQueryParameter("agreement")
                        val agreementData = encodedAgreement?.toByteArray()?.let { with(StringUtil) { it.toBase64Decode() } }?.let {
                            JSONObject(String(it))
                        }

                        if (agreementData == null) {
                            throw Exception("agreement is null")
                        }

                        agreementData.optJSONObject("item")?.let {
                            if (it.has("push")) {
                                val push = it.optBoolean("push", false)
                                val nightPush = it.optBoolean("night_push", false)
                                PushImpl.onAgreement(false, Push.RemotePush(push, nightPush))
                            }
                        }
                    } catch (e: Exception) {
                        val exMessage = "agreement_scheme parsing failed. - $e"
                        LoggerImpl.w(Auth.TAG, "[initialize 3. processAgreement] $exMessage")
                    }
                }

                // The version is set to 0 before the result is reported. If this same response is
                // then given to ignoreAgreementShowing with needToSave true, the country record is
                // written with version 0.
                responseGetAgreementData.agreement_version = 0
                if (responseGetAgreementData.agreement_ex_show == 1 && !responseGetAgreementData.agreement_ex_url.isNullOrBlank() ) {
                    LoggerImpl.i(Auth.TAG, "processAgreement, case 2-1")
                    needSMSShowing(responseGetAgreementData, listener)
                } else {
                    LoggerImpl.i(Auth.TAG, "processAgreement, case 2-2 (IGNORE SHOW AGREE)")
                    listener.onFinish(PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT, responseGetAgreementData, true)
                }
            }
            else
            {
                LoggerImpl.i(Auth.TAG, "processAgreement, case 1")
                // Only the COMPLETED privacy state counts as checked. A user who has never
                // finished the agreement stage takes case 1-2 and sees the agreement.
                if (isCheckedAgreement())
                {
                    LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1")
                    //동의 기록이 있을 때
                    var agreementVersionWithCountry = -1
                    // The version stays -1 when hiveCountry is null, as well as when no record
                    // exists. The country is looked up exactly as given, while saved keys are
                    // uppercase.
                    ConfigurationImpl.hiveCountry?.let { agreementVersionWithCountry = getAgreementVersionWithCountry(it) }

                    when {
                        // For example, a stored version of 2 and a server version of 3 show the
                        // agreement again, and checkedAgreementVersion becomes 3. A server version
                        // of 2 reports IGNORE with needToSave false, unless the extra SMS
                        // agreement must be shown.
                        agreementVersionWithCountry != -1 -> {
                            //국가별 동의 버전이 저장되어 있다면,
                            if (responseGetAgreementData.agreement_version > agreementVersionWithCountry) {
                                LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1-1-1")
                                //현지국가 기준 agreement 버전의 변동이 있다면,
                                checkedAgreementVersion = responseGetAgreementData.agreement_version
                                listener.onFinish(PROCESS_AGREEMENT_SHOW_AGREEMENT, responseGetAgreementData, false)
                            } else {
                                if (responseGetAgreementData.agreement_ex_show == 1 && !responseGetAgreementData.agreement_ex_url.isNullOrBlank()) {
                                    LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1-1-2-1")
                                    needSMSShowing(responseGetAgreementData, listener)
                                } else {
                                    LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1-1-2-2")
                                    listener.onFinish(PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT, responseGetAgreementData, false)
                                }
                            }
                        }
                        else -> {
                            if (responseGetAgreementData.agreement_ex_show == 1 && !responseGetAgreementData.agreement_ex_url.isNullOrBlank()) {
                                LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1-2-1")
                                needSMSShowing(responseGetAgreementData, listener)
                            } else {
                                LoggerImpl.i(Auth.TAG, "processAgreement, case 1-1-2-2")
                                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, "")
                                listener.onFinish(PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT, responseGetAgreementData, true)
                            }
                        }
                    }
                } else {
                    LoggerImpl.i(Auth.TAG, "processAgreement, case 1-2")
                    //동의 기록이 없는 경우. 동의창 띄움.
                    checkedAgreementVersion = responseGetAgreementData.agreement_version
                    listener.onFinish(PROCESS_AGREEMENT_SHOW_AGREEMENT, responseGetAgreementData, false)
                }
            }
        } else {
            LoggerImpl.i(Auth.TAG, "processAgreement, error (get_agreement response)")
            //서버 에러시.
            listener.onFinish(PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING, responseGetAgreementData, false)
        }
    }

    /**
     * Keeps one JSON object in Property, keyed by uppercase country. Each entry has the form
     * {"version": n, "vid": [...]}. With no stored data, a new object is created. An existing
     * country is updated only when the new version is higher, and a missing country is added.
     */
    private fun setAgreementCountryAndVersionInfo(country: String?, hiveAgreementVersion: Int) {
        val countryWithVersion = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID)
        // Throws NullPointerException when the country is null; onInitializeSuccess passes
        // ConfigurationImpl.hiveCountry straight in, while ignoreAgreementShowing calls this
        // only inside a null check.
        country!!.uppercase().let { countryTag ->
            if (countryWithVersion == null) {
                //저장된 정보가 없는 경우 초기 데이터 세팅 with create function
                createAgreementCountryVersionInfo(null, hiveAgreementVersion, countryTag).apply {
                    LoggerImpl.d(Auth.TAG, "setAgreementCountryAndVersionInfo, createAgreementCountryVersionInfo(2) ${if(!this) "failed" else "success"}")
                }
            } else {
                //저장된 정보가 있는 경우, 국가 시작별 agreement 버전과 국가 정보를 Property 기록.
                countryWithVersion.let {
                    try {
                        val countryVersionWithVidJsonObj = JSONObject(it)

                        val countryJsonObj = countryVersionWithVidJsonObj.optJSONObject(countryTag)
                        if (countryJsonObj != null) {

                            // For example, {"KR":{"version":2,"vid":["a"]}} with version 3 becomes
                            // {"KR":{"version":3,"vid":[]}}. With version 2 or lower it is left
                            // unchanged. Clearing the vid array means the agreement log is sent
                            // again for every vid.
                            if (hiveAgreementVersion > countryJsonObj.getInt("version")) { //기존의 버전보다 큰 경우 업데이트 (update)
                                countryJsonObj.remove("version")
                                countryJsonObj.put("version", hiveAgreementVersion) //새로운 값은 업데이트하고,

                                if (countryJsonObj.has("vid"))
                                    countryJsonObj.remove("vid") //로그를 남기기 위한 기존의 vid는 삭제
                                countryJsonObj.put("vid", JSONArray()) //빈 배열 추가

                                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, countryVersionWithVidJsonObj.toString())
                                Property.INSTANCE.writeProperties()
                            }
                        } else {
                            //기존 정보는 있는데, 해당 국가코드에 대한 정보만 없을 경우.
                            createAgreementCountryVersionInfo(countryVersionWithVidJsonObj, hiveAgreementVersion, countryTag).apply {
                                LoggerImpl.d(Auth.TAG, "setAgreementCountryAndVersionInfo, createAgreementCountryVersionInfo(1) ${if(!this) "failed" else "success"}")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Adds or replaces the entry for the given tag, either in the object passed in or in a new
     * one, with an empty vid array. It writes the result to storage and returns false when any
     * step throws.
     */
    private fun createAgreementCountryVersionInfo(countryVersionWithVidJsonObj: JSONObject?, hiveAgreementVersion: Int, countryTag: String?): Boolean {
        try {
            val jsonObj: JSONObject = countryVersionWithVidJsonObj ?: JSONObject()
            jsonObj.put(countryTag, JSONObject().apply {
                put("version", hiveAgreementVersion)
                put("vid", JSONArray())
            })
            Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, jsonObj.toString())
            Property.INSTANCE.writeProperties()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns the stored version for the exact key. It gives -1 when nothing is stored, when the
     * key is absent, or when the stored JSON cannot be read.
     */
    private fun getAgreementVersionWithCountry(country: String): Int {
        val countryWithVersion = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID)
        if (countryWithVersion != null) {
            try {
                val countryVersionWithVidJsonObj = JSONObject(countryWithVersion)
                if (countryVersionWithVidJsonObj.has(country)) {
                    return countryVersionWithVidJsonObj.getJSONObject(country).getInt("version")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * Only AGREEMENT_PRIVACY_VALUE_COMPLETED counts as checked. Any other value, the AGREE state
     * set by onAgreementUiResult included, returns false.
     */
    private fun isCheckedAgreement() : Boolean {
        LoggerImpl.d(Auth.TAG, "isCheckedAgreement")

        when (Property.INSTANCE.getValue(AuthKeys.AGREEMENT_PRIVACY_STATE)) {
            AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED -> {
                LoggerImpl.d(Auth.TAG, "user already saw agreement (agreementSavedState)")
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * With needToSave set, the server's version is recorded for the current country. When
     * hiveCountry is null, nothing is recorded. The agreement stage then completes through
     * executeModules in both cases.
     */
    fun ignoreAgreementShowing(responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave: Boolean, listener: AuthImpl.AfterAgreementListener)
    {
        if (needToSave) {
            //동의창이 생략 된다면 (후 설치),
            //(agreement_show == 0)
            //해당  버전, 국가별 정보만 저장.
            ConfigurationImpl.hiveCountry?.let {
                setAgreementCountryAndVersionInfo(it, responseGetAgreementData.agreement_version)
            }
        }

        executeModules(listener)
    }

    /**
     * The COMPLETED state is written to storage before the listener is called. That lets the next
     * processAgreement treat the agreement as checked, even if the app stops inside the callback.
     */
    private fun executeModules(listener: AuthImpl.AfterAgreementListener)
    {
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
        Property.INSTANCE.writeProperties()

        listener.onFinish(0, true)
    }

    /**
     * Completes the agreement stage without recording any country or version.
     */
    fun withoutLocalAgreeShow(listener: AuthImpl.AfterAgreementListener)
    {
        executeModules(listener)
    }

    /**
     * Sends the AGREEMENT_POPUP funnel log. It then reports (0, true) to the stored listener, and
     * does nothing more when no listener is set.
     */
    private fun onAgreementFinish() {
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)

        getInternalAfterAgreementListener()?.onFinish(0, true)
    }

    /**
     * Start-up step 5-2. It always passes false and null values, so the PGS branch of
     * processLoginType is never taken from here.
     */
    fun pgsLoginProc(){
        LoggerImpl.i(Auth.TAG, "[initialize 5-2. pgsLoginProc]")
        processLoginType(false, null, null)
    }

    fun getDID(): String? {
        return Property.INSTANCE.getValue(AuthKeys.DID)
    }

    /**
     * Sign-in of the legacy module (C2S, "v0") with the uid and session its web login gave: the
     * account becomes the current one and the lifecycle is told. False when uid or session is
     * missing.
     */
    fun onC2SModuleLogin(uid: String?, did: String?, session: String?): Boolean {
        if (uid.isNullOrBlank() || session.isNullOrBlank()) {
            return false
        }
        val account = Auth.Account(null, uid, did, null, session).apply { vidType = "v0" }
        setCurrentAccount(account)
        HiveLifecycle.onSignIn(account)
        return true
    }

    fun setShowNotice(isOn: Boolean) {
        showsNoticePopup = isOn;
    }

    /**
     * Codes meant for AgreementUIFinishListener, which tell whether to request promotion info next
     * or run pgsLoginProc.
     */
    internal const val ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO = 1
    internal const val ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC = 0

    /**
     * Start-up step 4. The funnel log and USER_AGREE_SUCCESS are sent whatever the outcome. Only
     * when exit events are enabled does a failed agreement reset login state and end start-up with
     * AuthAgreementFail_DoExit. Otherwise a failure goes on to verification just like a success.
     */
    fun onAgreementUIFinish(isAgreementSuccess: Boolean, listener: AuthImpl.AgreementUIFinishListener) {
        LoggerImpl.i(Auth.TAG, "[initialize 4. onAgreementUIFinish]")

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)

        getUserAgreeListener()?.onUserAgreeResult(USER_AGREE_SUCCESS)

        // agree에 대한 실패 콜백을 받음.
        if (ConfigurationImpl.exitEventEnabled && !isAgreementSuccess) {

            memoryReset()
            onInitializeFail(ResultAPI(ResultAPI.Code.AuthAgreementFail_DoExit, ""))
            return
        }

        AuthVerifier.verifier(AgreementUiFinishCheck(listener))
    }

    /**
     * The result is posted to the main looper. When start-up never stored a wrapper, nothing is
     * called.
     */
    fun onInitializeFail(resultAPI: ResultAPI) {
        Handler(Looper.getMainLooper()).post {
            internalAuthInitializeListener?.onAuthInitialize(resultAPI, null)
        }
    }

    /**
     * The per-country agreement version is recorded first. loginType and isInitialize are set
     * before the lifecycle and the listener are told, so code they run already sees a finished
     * start-up. Unlike onInitializeFail, the listener is called on the current thread.
     */
    internal fun onInitializeSuccess(authInitResult: Auth.AuthInitResult, isSdkV1: Boolean = false) {
        setAgreementCountryAndVersionInfo(ConfigurationImpl.hiveCountry, checkedAgreementVersion)

        loginType = authInitResult.loginType
        isInitialize = true

        //for standAlone
        HiveLifecycle.onInitializeFinished(ConfigurationImpl.getProvidersFromHiveConfig(), authInitResult.did, isSdkV1)

        internalAuthInitializeListener?.onAuthInitialize(ResultAPI(), authInitResult)
    }

    /**
     * Reports a failed login with no accounts. The listener runs in a post to the main looper.
     */
    internal fun onLoginFail(result: ResultAPI, loginType: Auth.LoginType, apiName: String, listener: Auth.AuthLoginListener) {
        LoggerImpl.w(Auth.TAG, "[AuthImpl] onLoginFail : $result")

        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener.onAuthLogin(result, loginType, null, null)
        }
    }

    /**
     * A failure, or success without an account, is passed to the listener as it is. On success the
     * account is marked "v1" and gets the stored uid session token ("" if none). The agreement log
     * may be sent for its vid, and the lifecycle is told about the sign-in before the listener.
     */
    internal fun onLoginFinish(result: ResultAPI, loginType: Auth.LoginType?, currentAccount: Auth.Account?, usedAccount: Auth.Account?, apiName: String, listener: Auth.AuthLoginListener?) {
        LoggerImpl.w(Auth.TAG, "[AuthImpl] onLoginFinish : $result")
        if (!result.isSuccess || currentAccount == null) {
            Handler(Looper.getMainLooper()).post {
                LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
                listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
            }
            return
        }

        currentAccount.vidType = "v1"
        currentAccount.uidSession = Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN, "")

        currentAccount.vid?.let { sendAgreementLogWithVid(it) }

        HiveLifecycle.onSignIn(currentAccount)

        // A refund user sees the Repayment screen first. LoginAction then takes over the listener,
        // and nothing is posted from here.
        if (result.code == ResultAPI.Code.RefundUser) {
            Repayment(HiveActivity.getRecentActivity()).show(LoginAction(loginType, listener))
            return
        }

        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
        }
    }

    /**
     * The lifecycle sign-out runs only after a successful logout. The listener gets every result,
     * failures included, on the main looper.
     */
    internal fun onLogoutFinish(result: ResultAPI, apiName: String, listener: Auth.AuthLogoutListener?) {
        // After success logout
        if (result.isSuccess) {
            HiveLifecycle.onSignOut()
        }

        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener?.onAuthLogout(result)
        }
    }

    fun setLoginedVid(loginedVid: String) {
        this.loginedVid = loginedVid
    }

    /**
     * Adds the vid to the current country's vid array and writes the result to storage. There is
     * no duplicate check here. When the country entry is missing, getJSONObject throws, and the
     * exception is printed with nothing stored.
     */
    fun setAgreementVidInfo(vid: String) {
        val countryWithVersion = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID)
        ConfigurationImpl.hiveCountry?.uppercase()?.let {
            if (!countryWithVersion.isNullOrBlank()) {
                try {
                    val countryVersionWithVidJsonObj = JSONObject(countryWithVersion)

                    val countryJsonObj = countryVersionWithVidJsonObj.getJSONObject(it)
                    val loggedVidArray = countryJsonObj.getJSONArray("vid")

                    loggedVidArray.put(vid)

                    countryVersionWithVidJsonObj.getJSONObject(it).put("vid", loggedVidArray)
                    Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, countryVersionWithVidJsonObj.toString())
                    Property.INSTANCE.writeProperties()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * True only when the current country has an entry and the vid is not yet in its array. For
     * example, an array ["a","b"] gives true for "c" and false for "a". It is false when there is
     * no country, no stored data, or a missing entry, since the exception there is caught.
     */
    fun isNeedToSendLogWithVid(vid : String) : Boolean {
        ConfigurationImpl.hiveCountry?.let {
            val countryWithVersion = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID)
            val targetCountry = it.uppercase()

            if (!countryWithVersion.isNullOrBlank()) {

                try {
                    val countryVersionWithVidJsonObj = JSONObject(countryWithVersion)

                    val countryJsonObj = countryVersionWithVidJsonObj.getJSONObject(targetCountry)
                    if (countryJsonObj != null) {
                        val loggedVidArray = countryJsonObj.getJSONArray("vid")
                        val len = loggedVidArray.length()

                        if (len > 0) {
                            for (i in 0 until len) {
                                if (loggedVidArray.getString(i) == vid) {
                                    return false
                                }
                            }
                        }

                        return true
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Clears login state only. isInitialize and the stored Property values are left as they are.
     */
    internal fun memoryReset() {
        loginType = null
        setCurrentAccount(null)
        recentSelectAccountUrl = null
        isLoginInProgress = false
    }

    /**
     * Sends only when the last get-agreement response showed the agreement and an agreement scheme
     * is stored; a stored blank scheme passes too. The vid is also checked against the per-country
     * log list.
     */
    fun sendAgreementLogWithVid(vid: String) {
        if (agreementShowValue != 0 && Property.INSTANCE.getValue(AuthKeys.AGREEMENT_SCHEME_DATA) != null) {
            if (isNeedToSendLogWithVid(vid)) {
                loginedVid = vid
                AuthNetwork.ActiveUser.agreement().request(AgreementLogHandler)
            }
        }
    }

    fun sendFunnelsLogs(funnelTrack: String, optionTag: String?) {
        AnalyticsImpl.sendUserEntryFunnelsLogs(funnelTrack, optionTag)
    }

    /**
     * Makes a shallow, read-only copy in key order. Nested JSONObject and JSONArray values are not
     * converted. JSONObject.NULL stays that object and does not become a Kotlin null.
     */
    fun convertJsonToMap(jsonData: JSONObject): Map<String, Any?> {
        val map = linkedMapOf<String, Any?>()
        val keys = jsonData.keys()
        while (keys.hasNext()) {
            val key: String = keys.next()
            val value = jsonData.opt(key)
            map[key] = value
        }
        return map.toMap()
    }

    // Emergency mode
    // When failed login but set active state
    // If account info(vid, session) exists set account value in the emergency account
    // else if guest info(vid, session) exists set guest value in the emergency account
    fun setEmergencyMode(): Boolean {
        // Account values win over guest values one field at a time. For example, with all four
        // stored, the account vid and the account session are used. When either final value is
        // blank, no account is set and false is returned.
        val did = Property.INSTANCE.getValue(AuthKeys.DID)

        var vid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        var session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

        Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID).let {
            if (!it.isNullOrBlank()) vid = it
        }
        Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY).let {
            if (!it.isNullOrBlank()) session = it
        }

        if (vid.isNullOrBlank() || session.isNullOrBlank()) {
            return false
        }
        // An Account is built from the positional vid, null, did and session and marked "v1", then
        // emergency mode starts with the analytics user id set from that vid.
        setCurrentAccount(Auth.Account(vid, null, did, session).apply { vidType = "v1" })
        onEmergencyMode()
        return true
    }

    /**
     * Needs both the uid and the stored did. The account is built from the uid alone and marked
     * "v0". Emergency mode then starts without setting the analytics user id.
     */
    fun setEmergencyModeWithUid(uid: String?): Boolean {
        val did = Property.INSTANCE.getValue(AuthKeys.DID)
        if (uid.isNullOrEmpty() || did.isNullOrEmpty()) {
            LoggerImpl.i(Auth.TAG, "uid or did is null or empty")
            return false
        }
        setCurrentAccount(Auth.Account(null, uid, did, null).apply { vidType = "v0" })
        onEmergencyMode(true)
        return true
    }

    /**
     * Sets the emergency flag, marks promotion as logged in and refreshes promotion data. The
     * analytics custom user id is set from the vid only when the call does not come from the C2S
     * path.
     */
    private fun onEmergencyMode(isC2SModule: Boolean = false) {
        LoggerImpl.i(Auth.TAG, "Did call onEmergencyMode")
        isEmergencyMode = true

        PromotionImpl.setLoggedIn(true)
        // For C2S module
        if (!isC2SModule) {
            currentAccount?.vid?.let { AnalyticsImpl.setCustomUserId(it) }
        }
        Promotion.updatePromotionData()
    }

    /**
     * True only when the guest vid, guest session, uid and uid session token are all stored and
     * not blank. These are the same values showLoginSelection requires.
     */
    fun selectionSessionCheck(): Boolean {
        val guestVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        val guestSession = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)

        val uid = Property.INSTANCE.getValue(SocialKeys.UID)
        val uidSessionToken = Property.INSTANCE.getValue(SocialKeys.UID_SESSION_TOKEN)

        return !guestVid.isNullOrBlank() && !guestSession.isNullOrBlank() && !uid.isNullOrBlank() && !uidSessionToken.isNullOrBlank()
    }

    fun requestUserPermissions(request: List<String>, listener: PlatformHelper.RequestUserPermissionsListener) {
        PlatformHelperImpl.requestUserPermissions(request, listener)
    }

    /**
     * Tells AuthVerifier that an activity has started. onStop sends the matching stop signal.
     */
    fun onStart(activity: Activity) {
        AuthVerifier.onActivityStarted()
    }

    fun onStop(activity: Activity) {
        AuthVerifier.onActivityStoped()
    }

    fun setShowsNoticePopup(showsPopup: Boolean) { showsNoticePopup = showsPopup }

    /**
     * Makes the same login-type choice as processLoginType, but reports to a PreLoginListener and
     * does not complete start-up. GUEST asks the server through PreLoginV1Handler with both stored
     * sessions. AUTO and ACCOUNT answer at once with a built JSON.
     */
    fun processLoginTypeForV1(isPGSLogin: Boolean, playerId: String?, playerName: String?, listener: PreLoginListener) {
        LoggerImpl.i(Auth.TAG, "[initialize 6. processLoginType]")

        val isAuthorized = Property.INSTANCE.getValue(AuthKeys.IS_AUTHORIZED, "false").toBoolean()
        val did = Property.INSTANCE.getValue(AuthKeys.DID)

        var vid : String? = null
        var firstLoginType = Auth.LoginType.GUEST

        //no loginType
        val lastVid = Property.INSTANCE.getValue(AuthKeys.GUEST_VID)
        when {
            !Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID).isNullOrBlank() -> vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)
            !lastVid.isNullOrBlank() -> vid = lastVid
        }

        var session : String? = null
        if (!Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY).isNullOrBlank()) {
            session = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
        } else if (!Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY).isNullOrBlank()) {
            session = Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY)
        }

        if (!session.isNullOrBlank()) {
            //do auto
            firstLoginType = Auth.LoginType.AUTO
        } else if (isPGSLogin) {
            //login pgs
            firstLoginType = Auth.LoginType.AUTO
        } else if (isAuthorized) {
            //this user is signed
            firstLoginType = Auth.LoginType.ACCOUNT
        }

        if (firstLoginType == Auth.LoginType.GUEST) {
            LoggerImpl.i(Auth.TAG, "[processLoginType] request LoginCenter - preLogin")
            AuthNetwork.LoginCenter.preLogin().request(PreLoginV1Handler(listener, isAuthorized, Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY), Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)))
        } else {

            // The vid prefers the account vid over the guest vid. uid and platform are empty
            // strings. In org.json, a put with a null value removes the key, so a session that is
            // not stored is simply left out of the JSON.
            val json = JSONObject().apply {
                try {
                    put("vid", vid)
                    put("uid", "")
                    put("platform", "")
                    put("loginType", firstLoginType.value)
                    put("guestSession", Property.INSTANCE.getValue(AuthKeys.GUEST_SESSION_KEY))
                    put("authSession", Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Success is reported on the calling thread, with no post to the main looper.
            listener.onPreLoginFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""), json)
        }
    }

    /**
     * Lets the app turn on the storage permission request directly, apart from the SDWRITE setting
     * read in initialize.
     */
    fun setEnableRequestStoragePermission() {
        LoggerImpl.i(Auth.TAG, "AuthImpl setEnableRequestStoragePermission")
        CheckPermission.setEnableRequestStoragePermission()
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {

    }

    /**
     * Maintenance info with an extra HTML message and a dialog type. The HTML message is kept in
     * this subclass because the base constructor does not take it.
     */
    class AuthMaintenanceInfoInternal(title: String, message: String, htmlMessage:String, button: String, action: Auth.AuthMaintenanceActionType, url: String, remainingTime: Int, customerButton: String, customerLink: String) :
        Auth.AuthMaintenanceInfo(title, message, button, action, url, remainingTime, customerButton, customerLink) {

        enum class AuthMaintenanceDialogType(val value: Int) {
            UNDEFINED(-1),
            DEFAULT(0),
            BLACKLIST(1);

            companion object {
                /**
                 * Maps only 0 and 1. Any other value returns null, UNDEFINED's -1 included.
                 */
                fun findValue(value: Int): AuthMaintenanceDialogType? {
                    return when (value) {
                        DEFAULT.value -> DEFAULT
                        BLACKLIST.value -> BLACKLIST
                        else -> null
                    }
                }
            }

            /**
             * The number as text, for example "1" for BLACKLIST.
             */
            fun getStringValue(): String {
                return value.toString()
            }
        }

        var htmlMessage : String = ""
        var dialogType: AuthMaintenanceDialogType = AuthMaintenanceDialogType.DEFAULT

        init {
            this.htmlMessage = htmlMessage
            dialogType = AuthMaintenanceDialogType.BLACKLIST
        }
    }

    /**
     * Receives processLoginTypeForV1's outcome: the server's pre-login answer for GUEST, or a
     * built JSON for AUTO and ACCOUNT.
     */
    interface PreLoginListener {
        fun onPreLoginFinish(result: ResultAPI, jsonData: JSONObject?)
    }

    /**
     * Runs a normal logout, so logout's checks apply. Before start-up, or while a login is
     * running, the reset listener gets an error and no request is sent.
     */
    fun reset() {
        LoggerImpl.e(Auth.TAG, "reset")
        logout(AuthImplResetLogoutListener())
    }
}
