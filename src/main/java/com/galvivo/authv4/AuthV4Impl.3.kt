package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hiveprotocol.authv4.Idp
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.prilerex.hiveprotocol.provision.Integration
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// This file shows part 3 of 7 of the AuthV4Impl object. This part holds the
// connect, disconnect, sign-in, sign-out and setup callbacks, and the agreement,
// gamer ID and provision processing.
// Members used here, declared in other parts:
//   private fun onAgreementNotShowFinish(cont: CancellableContinuation<in Boolean>)
//   fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4.AuthV4GetProfileListener)
//   internal fun memoryReset()
//   @Synchronized fun signOut(listener: AuthV4.AuthV4SignOutListener)
//   class Agreement : DataModel, Parcelable
object AuthV4Impl {

    private var playerInfo: AuthV4.PlayerInfo? = null
    private var idpList: ArrayList<AuthV4.ProviderType>? = null

    private var hasGoogleProvider = false

    private var isAutoSignIn = false

    internal var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null

    private val mainLooperHandler: Handler = Handler(Looper.getMainLooper())
    internal fun onConnectFinish(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4ConnectListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onConnectFinish - \nresult: $result\nconflictPlayer: $conflictPlayer")
        LoggerImpl.iR(AuthV4.TAG, "onConnectFinish - \nresult: $result\nconflictPlayer: ${conflictPlayer?.playerId}")

        fun sendError() {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                listener?.onAuthV4Connect(result, conflictPlayer)
            }
        }

        // Connect success is completed only after the profile of the current player is fetched; if
        // there is no player, even a success result is passed straight on.
        val player = playerInfo
        if (result.isSuccess && player != null) {
            getProfile(arrayListOf(player.playerId), connectProfileListener(player, fApiName, listener, conflictPlayer))
            return
        }
        sendError()
    }

    private fun connectProfileListener(player: AuthV4.PlayerInfo, fApiName: String, listener: AuthV4.AuthV4ConnectListener?, conflictPlayer: AuthV4.PlayerInfo?) = object: AuthV4.AuthV4GetProfileListener {
        override fun onAuthV4GetProfile(result: ResultAPI, playerHashMap: HashMap<Long, AuthV4.AuthV4Profile>) {
            LoggerImpl.iL(AuthV4.TAG, "[connect] getProfile is $result" )
            LoggerImpl.iR(AuthV4.TAG, "[connect] getProfile is $result" )
            mainLooperHandler.post {
                // The do/while(true) only exists so break@fail can jump to the shared failure
                // callback; every path leaves on the first pass, either by break or by
                // return@post.
                fail@ do {
                    if (result.isFailure) {
                        break@fail
                    }

                    val playerId = player.playerId
                    val profile = playerHashMap[playerId]
                    // A successful profile call that lacks this player's entry is turned into an
                    // API_AuthV4GetProfile failure, so connect never reports success with a
                    // missing profile.
                    if (profile == null) {
                        // This overwrites the code and message on the result object received from
                        // getProfile, and that same object goes to the listener.
                        result.code = ResultAPI.Code.API_AuthV4GetProfile
                        result.message = "Invalid profile info of user. playerId: $playerId"
                        LoggerImpl.w("$result")
                        break@fail
                    }
                    player.profile = profile

                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "PlayerInfo: $playerInfo")
                    listener?.onAuthV4Connect(result, conflictPlayer)
                    return@post
                } while(true)

                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                listener?.onAuthV4Connect(result, conflictPlayer)
            }
        }
    }

    internal fun onDisconnectFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4DisconnectListener?) {
        LoggerImpl.i(AuthV4.TAG, "onDisconnectFinish - \nresult: $result")

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4Disconnect(result)
        }
    }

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
        // Only the maintenance results that end in exit wipe in-memory state; DONE and any other
        // failure keep it.
        when(resultApi.code) {
            ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit -> {
                memoryReset()
            }
            else -> {}
        }

        mainLooperHandler.post {
            // Setup failure always reports isAutoSignIn false, with no did and no provider list.
            internalAuthV4SetupListener?.onAuthV4Setup(resultApi, false, null, null)
        }
    }

    private var isSetup = false

    private fun onSetupFinish(resultAPI: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?, cachedPlayerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.i(AuthV4.TAG, """
            [Setup. onSetupFinish]
            isAutoSignIn : $isAutoSignIn
            did : did
            providerList: ${providerTypeList?.toString()}
        """.trimIndent())
        if (resultAPI.isSuccess) {
            // The object-level flag is written only on success, while the listener below receives
            // the argument whatever the result was.
            AuthV4Impl.isAutoSignIn = isAutoSignIn
            isSetup = true

            val hiveAuth = HiveLifecycle.HiveAccount().apply {
                vidType = "v4"
                // With no cached player this gives the string "null", because toString is called
                // on a nullable Long.
                vid = cachedPlayerInfo?.playerId.toString()
                this.did = cachedPlayerInfo?.did
                accessToken = cachedPlayerInfo?.playerToken
            }
            HiveLifecycle.onSetupFinished(ConfigurationImpl.getProvidersFromHiveConfig(), hiveAuth, did)
        }

        // Listener callbacks are posted to the main looper so callers always get them on the UI
        // thread, whichever thread finished the request.
        mainLooperHandler.post {
            internalAuthV4SetupListener?.onAuthV4Setup(resultAPI, isAutoSignIn, did, providerTypeList)
        }
    }

    private var isInProgressSign = false

    internal fun onSignInFinish(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.iL(AuthV4.TAG, "onSignInFinish - \nresult: $result\nplayerInfo: $playerInfo")
        LoggerImpl.iR(AuthV4.TAG, "onSignInFinish - \nresult: $result\nplayerInfo: ${playerInfo?.playerId}")

        // Sign-in success is reported only after the device check, and only when a player came
        // back.
        if (result.isSuccess && playerInfo != null) {
            isInProgressSign = false
            isAutoSignIn = true

            // A player counts as a guest for the device check when the under-13 age gate is on,
            // even for a non-guest account.
            val playerIsGuest = Configuration.ageGateU13 || playerInfo.isGuest
            DeviceManagement.checkDevice(HiveActivity.recentActivity, HiveLifecycle.account, playerIsGuest,
                signInDeviceCallback(listener, playerInfo, result, fApiName))
            return
        }
        // AuthV4NeedSignIn signs out first, and the listener is reached through the sign-out
        // callback rather than directly.
        if(result.code == ResultAPI.Code.AuthV4NeedSignIn) {
            isInProgressSign = false
            signOut(signOutCallback(fApiName, listener, playerInfo))
            return
        }
        isInProgressSign = false

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4SignIn(result, playerInfo)
        }
    }

    internal fun onSignOutFinish(result: ResultAPI, fApiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        LoggerImpl.i(AuthV4.TAG, "onSignOutFinish - \nresult: $result")
        // Auto sign-in and the lifecycle account are cleared only when sign-out succeeds.
        if (result.isSuccess) {
            isAutoSignIn = false
            HiveLifecycle.onSignOut()
        }

        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener?.onAuthV4SignOut(result)
        }
    }

    internal fun processAgreement(responseProvisionGetAgreement: GetAgreement.GetAgreementResponse, cont: CancellableContinuation<in Boolean>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. process Agreement]")
        // 서버에서 약관 받아옴, Property에 저장된 약관 체크
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NOTICE_POPUP)

        val getAgreedData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        // A missing AGREED_EVER value is read as "false"; toBoolean gives true only for "true",
        // ignoring case.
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
                                // An unknown or missing view_mode falls back to OPTION instead of
                                // dropping the agreement.
                                val viewMode = Agreement.ViewMode.getViewMode(agreementJsonObject.optString("view_mode")) ?: Agreement.ViewMode.OPTION
                                val type = agreementJsonObject.optString("type")
                                if (type.isNullOrBlank()) throw Exception("invalid agreement type: $type")

                                val url = agreementJsonObject.optString("url")
                                val groupCode = agreementJsonObject.optString("group_code")
                                // A missing version becomes -1, so absence can be told apart from
                                // version 0.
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

            if (agreements.isNotEmpty()) {
                // show 이면서 url(본문보기 텍스트)이 있거나 scheme(링크)이 있는 약관만 보여줌
                val showAgreeList = arrayListOf<Agreement>()
                agreements.forEach {
                    val url = it.url
                    val scheme = it.scheme
                    // An agreement is shown when show is true and it has a body URL, or when it
                    // has a scheme link; a non-blank scheme alone is enough, even with show false.
                    if ((it.show && url != null && url.isNotBlank()) || (!scheme.isNullOrBlank())) {
                        showAgreeList.add(it)
                    }
                }

                // If nothing passes the filter, the flow finishes as though no agreement exists,
                // so the continuation is still resumed and setup does not hang.
                if (showAgreeList.isNotEmpty()) {
                    HiveUiActivity.launch(HiveActivity.recentActivity, agreementLaunchCallback(showAgreeList, cont))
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

    internal suspend fun processAgreementWithMaintenance(triple: Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) : Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. process agreement maintenance]")

        val resultApi = triple.first
        val getAgreement = triple.second
        val responseProvisionGetAgreement = getAgreement.response
        val maintenanceList = triple.third
        //약관 정책 URL 저장
        if (responseProvisionGetAgreement.reviewUrl.isNotBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_REVIEW_URL, responseProvisionGetAgreement.reviewUrl)
            Property.INSTANCE.writeProperties()
        }
        // Maintenance popups are shown before agreements, and only on success; the callback then
        // goes on to processAgreement with the same continuation.
        if (responseProvisionGetAgreement.isSuccess) {
            if (maintenanceList.isNotEmpty()) {
                // The maintenance chain starts at index 0 and is posted to the main thread because
                // it shows UI.
                mainLooperHandler.post(createMaintenanceRunnable(index = 0, maintenanceInfoList = maintenanceList,
                    callback = agreementMaintenanceCallback(responseProvisionGetAgreement, cont)))
            } else {
                processAgreement(responseProvisionGetAgreement, cont)
            }
        } else {
            processAgreement(responseProvisionGetAgreement, cont)
        }
    }

    private fun processGamerId(provider: AuthV4ProviderAdapter, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.i(AuthV4.TAG, "processGamerId()")
        AuthV4Network.isGamerId(provider, gamerIdCallback(provider, fApiName, listener))
    }

    internal fun processGetIDPList(triple: Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Get IDP List]")
        val (resultApi, response, providerList) = triple
        // The Google flag is reset on every call, but the IDP list changes only on success, so a
        // failed request keeps the earlier list.
        hasGoogleProvider = false
        if (resultApi.isSuccess) {
            idpList = providerList
        }
    }

    internal suspend fun processProvisionBlockedCountry(triple: Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>>): Boolean = suspendCancellableCoroutine { cont ->
        val(resultAPI, metadataInitInteraction, maintenanceInfoList) = triple

        // On success the coroutine resumes from the maintenance callback, or right away with true
        // when there is no maintenance.
        if (resultAPI.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] success")
            if (maintenanceInfoList.isNotEmpty()) {
                mainLooperHandler.post(
                    createMaintenanceRunnable(
                        index = 0,
                        maintenanceInfoList = maintenanceInfoList,
                        callback = blockedCountryMaintenanceCallback(cont)
                    )
                )
            } else {
                // isActive guards against resuming a continuation that was already cancelled or
                // resumed.
                if (cont.isActive) cont.resume(true)
            }
            return@suspendCancellableCoroutine
        } else {
            LoggerImpl.wL(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed : ${metadataInitInteraction.response}")
            LoggerImpl.wR(AuthV4.TAG, "[Setup. ProvisionBlockedCountry] request failed")
            // A failed request reports setup failure to the listener and then resumes false, so
            // the caller stops the setup sequence.
            onSetupFail(resultAPI)
        }

        if (cont.isActive) cont.resume(false)
        return@suspendCancellableCoroutine
    }

    // Integration Provision 응답의 did 저장
    internal fun processProvisionIntegration(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) {
        LoggerImpl.i(AuthV4.TAG, "[Setup. request Provision Integration]")
        val (resultAPI, integration) = triple
        if (resultAPI.isSuccess) {
            // A blank did from the server never overwrites a stored one.
            if (integration.response.did.isNotBlank()) {
                Property.INSTANCE.setValue(AuthV4Keys.DID, integration.response.did)
            }

            // The flags below are set only on success, and writeProperties persists them together
            // with any new did.
            AuthV4Verifier.saveCheckDownloadResult(false)
            // This marks that agreement data has been sent before login.
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "true")
            Property.INSTANCE.writeProperties()
        }
    }

    internal suspend fun processProvisionIntegrationMaintenance(triple: Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>>) : Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i(AuthV4.TAG, "[Setup. Provision Integration Maintenance]")
        val (resultAPI, _, maintenanceInfoList) = triple

        // On failure the listener is told first, then the coroutine resumes false; a maintenance
        // list is ignored in that case.
        if (resultAPI.isFailure) {
            onSetupFail(resultAPI)
            if (cont.isActive) cont.resume(false)
        } else {
            if (maintenanceInfoList.isNotEmpty()) {
                mainLooperHandler.post(createMaintenanceRunnable(index = 0, maintenanceInfoList = maintenanceInfoList,
                    callback = integrationMaintenanceCallback(cont)))
            } else {
                if (cont.isActive) cont.resume(true)
            }
        }
    }

}
