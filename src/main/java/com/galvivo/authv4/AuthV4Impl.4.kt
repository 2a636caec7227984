package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.provision.AddDownload
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.promotion.PromotionImpl
import com.galvivo.standalone.HiveLifecycle

internal object AuthV4Impl {

    internal var isSetup = false
    internal var isInProgressSign = false
    /**
     * Listener callbacks from the early-exit paths of checkBlacklist and checkMaintenance are
     * posted here, so they run later on the main thread and never inside the caller's own call.
     */
    internal val mainLooperHandler: Handler = Handler(Looper.getMainLooper())
    private var playerInfo: AuthV4.PlayerInfo? = null
    var hasGoogleProvider = false
        private set
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
        private set
    /**
     * lateinit, so it must be assigned before processSignInType runs, or reading it throws. An
     * empty list is allowed and only matters when no player info was restored.
     */
    private lateinit var idpList: ArrayList<AuthV4.ProviderType>

    internal fun setPlayerInfo(newPlayerInfo: AuthV4.PlayerInfo?) {
        playerInfo = newPlayerInfo
        // Every change of the player, including clearing it with null, is also pushed to
        // HiveLifecycle, so the lifecycle account follows the sign-in state.
        HiveLifecycle.setAccount(accountV4)
    }

    private fun processSignInType() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. processSignInType]")

        var result = ResultAPI()
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        // A null, empty or whitespace-only did sets a network error, but setup still goes on and
        // hands the did to onSetupFinish.
        if (did.isNullOrBlank()) {
            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4InvalidParamDid, "did is null")
        }

        var isSaveSuccess = true
        // A missing or unreadable serialized player is treated the same way. The stored value is
        // blanked and written out at once, so the next setup does not try to parse it again.
        val playerInfo = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        if (null == playerInfo) {
            isSaveSuccess = false
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
        }

        // Setup fails only when there is no stored player info and no identity providers either.
        // This result replaces the missing-did error set above, so with both problems the caller
        // sees the response-data failure.
        if (!isSaveSuccess && idpList.isEmpty()) {
            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
        }

        // Computed after the failure checks, so the flag reflects the provider list even when
        // setup is reporting an error.
        hasGoogleProvider = idpList.contains(AuthV4.ProviderType.GOOGLE)
        onSetupFinish(result, isSaveSuccess, did, idpList, playerInfo)
    }

    /**
     * Download info is requested under the "v4" label.
     */
    private fun requestPromotionDownloadInfo() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request promotion download info, for CPI")
        PromotionImpl.requestDownloadInfo("v4")
    }

    private suspend fun requestProvisionDownload() {
        LoggerImpl.i(AuthV4.TAG, "[Setup. requestProvisionDownload]")
        val verifier = AuthV4Verifier
        // The download is recorded as done only when the server reports success. A failed or
        // skipped request leaves the flag unchanged, so the check runs again on a later setup.
        if (verifier.checkDownload(true)) {
            with(AuthV4Network.Provision.addDownload().request() as AddDownload) {
                if (this.response.isSuccess()) {
                    verifier.saveCheckDownloadResult(true)
                }
            }
        }
    }

    /**
     * The resolve-conflict, adult-confirm, inquiry, profile and terms helpers below all follow one
     * pattern. Each logs the result under the API name first and then hands the same result to the
     * listener.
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
     * Always reports the provider as not supporting My Inquiry, with an INVALID_SESSION result. It
     * takes no result from the caller.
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
     * Builds its own need-sign-in result and delivers it through the profile listener. The log tag
     * names showConflictSelection.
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

    private fun showTermsLambda38(
        fApiName: String,
        result: ResultAPI,
        listener: AuthV4.AuthV4ShowTermsListener
    ) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowTerms(result)
    }

    /**
     * providerType may be null. It is passed as is to getInstance, and a null adapter is reported
     * through onSignInFinish as an unsupported provider type, with no login attempt.
     */
    private fun signInProvider(
        requestApi: String,
        providerType: AuthV4.ProviderType?,
        listener: AuthV4.AuthV4SignInListener) {
        val providerAdapter =
            AuthV4ProviderAdapter.getInstance(
                providerType
            )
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
        // The adapter's login result is handled by signInProviderCallback, which receives the
        // request name and listener so that it can finish the sign-in.
        providerAdapter.login(signInProviderCallback(providerAdapter, requestApi, listener))
    }

    internal fun uploadProfile(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, callback: (ResultAPI) -> Unit) {
            // The profile is fetched from the provider first, and the upload happens in
            // uploadProfileCallback. The callback receives that outcome.
            provider.getProfile(uploadProfileCallback(provider, playerInfo, callback))
    }

    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?) {
        // The name of the public API method is looked up once here and passed to every callback,
        // so each callback log names the API that was called.
        val fApiName = LoggerImpl.getCallMethodName(2)
        // Local snapshot of the player info, so the null check below works on one consistent
        // value.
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
                checkBlacklistLambda43(
                    fApiName,
                    result,
                    listener
                )
            })
            return
        }

        // Blacklist checks need a signed-in player. Without one, the listener gets the sign-in
        // message through the main handler.
        if (null == playerInfo) {
            LoggerImpl.w(AuthV4.TAG, "[checkBlacklist] Need AuthV4 signIn first")
            mainLooperHandler.post(Runnable {
                checkBlacklistLambda44("[checkBlacklist] Need AuthV4 signIn first"
                    , fApiName,
                    listener
                )
            })
            return
        }

        // The server call goes out only when setup is done, a listener is given and a player is
        // signed in. The result is delivered through checkBlacklistCallback.
        AuthV4Network.blacklist(AuthV4Impl.playerInfo, checkBlacklistCallback(isShow, listener, fApiName))
    }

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
                checkMaintenanceLambda42(
                    fApiName,
                    result,
                    listener
                )
            })
            return
        }

        // No sign-in is needed for the maintenance check, only completed setup and a listener.
        AuthV4Network.Provision.getMaintenance(checkMaintenanceCallback(isShow, fApiName, listener))
    }

    fun checkProvider(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4CheckProviderListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (null == listener) {
            LoggerImpl.e(AuthV4.TAG, "[checkProvider] AuthV4CheckProviderListener is null.")
            return
        }

        // Unlike checkBlacklist and checkMaintenance, these failures go straight to
        // onCheckProviderFinish and are not posted to the main handler here.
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

        // A non-null type can still have no adapter. That case is reported as not supported, which
        // is a different code from the null-type case above.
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

        providerAdapter.login(checkProviderCallback(providerAdapter, fApiName, listener))
    }

    /**
     * Synchronized, so the isInProgressSign check and the later set to true cannot interleave with
     * another connect or disconnect call on this object. Without it, two calls could both see
     * false and both start a sign flow.
     */
    @Synchronized
    fun connect(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4ConnectListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        // Snapshot taken on entry. The checks below and the login callback all use this same
        // object, even if the field changes meanwhile.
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

        // A provider already present in the player's provider map cannot be connected a second
        // time. The caller has to disconnect it first.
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
        // Set only after every precondition has passed, right before login starts. While it stays
        // true, any further connect or disconnect call is rejected with IN_PROGRESS.
        isInProgressSign = true

        providerAdapter.login(connectCallback(playerInfo, providerAdapter, fApiName, listener))
    }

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

        // No entry for this provider means it is not connected, so there is nothing to send to the
        // server.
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
        // Set only once the provider entry is known to exist. Any other connect or disconnect call
        // is refused until the flag is cleared again.
        isInProgressSign = true

        AuthV4Network.disconnect(playerInfo, providerInfo, disconnectCallback(playerInfo, providerType,fApiName, listener))
    }
}
