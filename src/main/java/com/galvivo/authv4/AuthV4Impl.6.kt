package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import org.json.JSONArray
import org.json.JSONObject

object AuthV4Impl {
    private var playerInfo: AuthV4.PlayerInfo? = null
    private var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    private var isInProgressSign: Boolean = false
    private var isSetup = false

    private val mainLooperHandler: Handler = Handler(Looper.getMainLooper())



    /**
     * Show sign in activity.
     * @param listener - AuthV4SignInListener
     */
    fun showSignIn(listener: AuthV4.AuthV4SignInListener?) {
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        // A null listener cannot be told of any result, so the call is only logged and dropped.
        if(listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showSignIn] AuthV4SignInListener is null")
            return
        }
        if(!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Need AuthV4 setup first")
            onSignInFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showSignIn] Need AuthV4 setup first"), null, sentMethodName, listener)
            return
        }
        // Only one sign flow may run at a time. This flag is shared with showConflictSelection.
        if( isInProgressSign ) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Sign is already in progress")
            onSignInFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[showSignIn] Sign is already in progress"), null, sentMethodName, listener)
            return
        }

        var playerInfoAbstract = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))

        // A session blocks a new sign-in whether it is only persisted in storage or only held in
        // memory. The user has to sign out first.
        if( playerInfoAbstract != null || playerInfo != null) {
            LoggerImpl.w(AuthV4.TAG, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first.")
            onSignInFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4SessionExist, "[showSignIn] Already sign in or Exist remain session. please SignOut or SignIn first."), null, sentMethodName, listener)
            return
        }

        isInProgressSign = true

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val vParam = JSONObject().putCI()
        val agreementData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        var agreementDataBody: JSONArray? = null
        try {
            // A null or blank agreement value is sent as JSON null. A value that fails to parse is
            // only logged and is also sent as null, so sign-in still proceeds.
            if( agreementData?.isNotBlank() == true ) {
                agreementDataBody = JSONArray(agreementData)
            }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }
        // Any failure while building the request ends the sign-in with an INVALID_PARAM result
        // instead of launching the UI.
        try {
            vParam.apply {
                put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                put(HiveKeys.KEY_did, did)

                put(HiveKeys.KEY_sdk_version, "4.16.0.5")
                put(HiveKeys.KEY_os_version, Android.getOSVersion())
                put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
                put(HiveKeys.KEY_os, Platform.getPlatform())
                put(HiveKeys.KEY_device_model, Android.deviceModel)
                put(HiveKeys.KEY_country, Android.country)

                put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                // Writing JSONObject.NULL keeps the agreement key present in the request even when
                // there is no data.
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

        // The request body is serialized once here and handed to the UI activity with the callback
        // that completes the sign-in.
        HiveUiActivity.launch(HiveActivity.recentActivity, showSignInCallback(postData, sentMethodName, listener))
    }

    /**
     * Show player profile
     * @param playerId - profile player id
     * @param listener - AuthV4ShowProfileListener
     */
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?) {
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        // Reading the property into a local lets later null checks smart-cast, and it keeps one
        // consistent value for the rest of the call.
        val playerInfo = AuthV4Impl.playerInfo
        if (listener == null) {
            LoggerImpl.e(AuthV4.TAG, "[showProfile] AuthV4SignInListener is null")
            return
        }
        if (!isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showProfile] Need AuthV4 setup first")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showProfile] Need AuthV4 setup first")
            // Early results are posted to the main looper, so the listener always runs on the main
            // thread and after this method returns.
            mainLooperHandler.post {
                listener.onFinish(result)
            }
            return
        }
        // Zero and negative player ids are rejected before any session state is examined.
        if (playerId <= 0L) {
            val errorMessage = "[showProfile] invalid player id - $playerId"
            LoggerImpl.w(AuthV4.TAG, errorMessage)
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidParamPlayerID, errorMessage)
            mainLooperHandler.post {
                listener.onFinish(result)
            }
            return
        }
        // With no signed-in player, the result is posted as INVALID_SESSION without any network
        // call.
        if (playerInfo == null) {
            mainLooperHandler.post {
                listener.onFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[showProfile] Sign in first"))
            }
        } else if (playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
                .run { this != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)?.isBlank() != false })
        {
            val hiveSessionCallback = showProfileSessionCallback(sentMethodName, playerInfo, playerId, listener)
            AuthV4Network.Membership.getSession(playerInfo, hiveSessionCallback)
        } else {
            this.internalShowProfile(sentMethodName, HiveActivity.recentActivity, playerInfo, playerId, listener)
        }
    }

    /**
     * Shows device management activity
     * @param listener AuthV4ShowDeviceManagementListener
     */
    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        LoggerImpl.i("[showDeviceManagement] show")
        // The user counts as a guest when the under-13 age gate is on, when no player is signed
        // in, or when the signed-in player is a guest.
        val isGuest =
            com.prilerex.hivecore.Configuration.ageGateU13 || playerInfo?.isGuest ?: true
        DeviceManagement.show(
            HiveActivity.recentActivity,
            HiveLifecycle.account,
            isGuest,
            showDeviceManagementCallback(listener)
        )
    }

    /**
     * Shows inquiry screen.
     * @param listener
     */
    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?) {
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if( listener == null ) {
            LoggerImpl.e(AuthV4.TAG, "[showInquiry] AuthV4ShowInquiryListener is null")
            return
        }
        if( !isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onFinish(result) }
            return
        }

        // Unlike showProfile, this checks HIVE_MEMBER_SESSION. A null or blank value counts as
        // missing, because `isBlank() != false` holds for both.
        if(playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE) != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false)  { // membership 계정이면서 membersession 값이 없는 경우
            val memberSessionCallback = showInquirySessionCallback(sentMethodName, listener) // session 발급 api 결과 처리 callback
            AuthV4Network.Membership.getSession(playerInfo, memberSessionCallback)
        } else {
            internalShowInquiry(sentMethodName, listener)
        }
    }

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
                listener.onFinish(result)
            }
            return
        }

        // A missing member session only triggers a session request when a HIVE provider entry
        // exists. Otherwise the inquiry is still shown, posted to the main thread.
        if (Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false) {
            playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE)?.also {
                val memberSessionCallback = showMyInquirySessionCallback(sentMethodName, listener)
                AuthV4Network.Membership.getSession(playerInfo, memberSessionCallback)
            } ?: mainLooperHandler.post {
                this.internalShowMyInquiry(
                    sentMethodName,
                    listener
                )
            }
        } else {
            // With a member session already stored, this is called directly on the caller's thread
            // instead of being posted.
            internalShowMyInquiry(sentMethodName, listener)
        }
    }

    /**
     * Shows chat bot
     * @param additionalInfo Additional user information
     * @param listener
     */
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?) {
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        if( listener == null ) {
            LoggerImpl.e(AuthV4.TAG, "[showChatbotInquiry] AuthV4ShowChatbotInquiryListener is null")
            return
        }
        if( !isSetup) {
            LoggerImpl.w(AuthV4.TAG, "[showChatbotInquiry] Need AuthV4 setup first.")
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showChatbotInquiry] Need AuthV4 setup first.")
            mainLooperHandler.post { listener.onFinish(result) }
            return
        }

        if(playerInfo?.providerInfoData?.get(AuthV4.ProviderType.HIVE) != null && Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION)?.isBlank() != false)  { // membership 계정이면서 membersession 값이 없는 경우
            val memberSessionCallback = showChatbotInquirySessionCallback(sentMethodName, additionalInfo, listener) // session 발급 api 결과 처리 callback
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
        val sentMethodName = LoggerImpl.getCallMethodName(2)
        val playerInfo = AuthV4Impl.playerInfo
        // Both player infos are snapshotted at entry, so each check below and the JSON building
        // all use the same objects.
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
        // At least one map is required. Whether it matches a known player is decided later, when
        // the view id is chosen.
        if( currentPlayerData == null && conflictPlayerData == null ) {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] currentPlayerData, conflictPlayerData is null.")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[showConflictSelection] currentPlayerData, conflictPlayerData is null."), null, sentMethodName, listener)
            return
        }
        // The first non-null provider entry, in the map's iteration order, decides the conflict
        // provider type passed to the selection callback. If every entry is null, the caller is
        // told the conflict info is invalid and no screen is launched.
        val conflictProviderInfo = recentConflictPlayerInfo.providerInfoData.values.firstOrNull{ it != null } ?: run {
            LoggerImpl.w(AuthV4.TAG, "[showConflictSelection] Conflict ProviderInfo is null. ")
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[showConflictSelection] Conflict ProviderInfo is null. "), null, sentMethodName, listener)
            return
        }

        val conflictProviderType = conflictProviderInfo.providerType


        // The in-progress flag is set only after all precondition checks have passed. Those early
        // returns therefore leave a later sign-in attempt unblocked.
        isInProgressSign = true

        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val vParam = JSONObject().putCI()
        try {
            var currentPlayerJson: JSONObject? = null
            var conflictPlayerJson: JSONObject? = null
            // Each supplied map is placed by its player_id, not by which argument it came in. A
            // map matching neither the signed-in player nor the conflict player is dropped. If
            // both maps match the same player, the later one wins. A missing or non-Long player_id
            // throws a cast exception, which the catch below reports as a JSON error.
            if( currentPlayerData != null ) {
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
                put(HiveKeys.KEY_os_version, Android.getOSVersion())
                put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
                put(HiveKeys.KEY_os, Platform.getPlatform())
                put(HiveKeys.KEY_device_model, Android.deviceModel)
                put(HiveKeys.KEY_country, Android.country)
                put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                // The view id follows from which players were matched. Both give "bs", only the
                // current player gives "bind", and only the conflict player gives "switch". If
                // neither matched, it throws, and the catch reports AuthV4JsonException.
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

                // The current player, when present, is always placed before the conflict player in
                // the data array.
                val playersArray = JSONArray()
                currentPlayerJson?.let { playersArray.put(it) }
                conflictPlayerJson?.let { playersArray.put(it) }
                put(HiveKeys.KEY_data, playersArray)


            }
        } catch (e: Exception) {
            // The stack trace is printed only when logging is enabled in Configuration. The
            // warning below is logged either way.
            if( Configuration.useLog )
                e.printStackTrace()

            val message = "[selectLogin] invalid post data: $e"

            LoggerImpl.w(AuthV4.TAG, message)
            onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4JsonException, message), null, sentMethodName, listener)
            return
        }

        val postData = vParam.toString()

        HiveUiActivity.launch(HiveActivity.recentActivity, showConflictSelectionCallback(postData, conflictProviderType, sentMethodName, listener))
    }

}
