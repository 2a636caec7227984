package com.galvivo.authv4

import android.content.Intent
import android.os.Handler
import com.prilerex.hivecore.Configuration
import com.galvivo.AuthV4
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.TAG
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.permission.PermissionImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object AuthV4Impl {
    
    /** AutoSign In 여부 */
    var isAutoSignIn = false
        private set
    
    /** SignIn Process in progress 여부 */
    internal var isInProgressSign = false
    
    /** Setup 여부 */
    var isSetup = false
        internal set
    
    lateinit var idpList: ArrayList<ProviderType>
    var playerInfo: PlayerInfo? = null
        private set
    
    internal lateinit var mainLooperHandler: Handler
    
    /** Provider Changed Listener */
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    
    /** Sign In Conflict : 충돌시 남겨진 PlayerInfo */
    internal var recentConflictPlayerInfo: PlayerInfo? = null
    
    private lateinit var setupScope: CoroutineScope
    
    //region External
    // External API
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        PermissionImpl.requestPermissionViewData(RequestPermissionViewDataCallback(fApiName, listener))
    }
    
    /**
     * Without a signed-in player the listener gets INVALID_SESSION and an empty token at once, on
     * the calling thread.
     */
    fun getHiveTalkPlusLoginToken(listener: AuthV4.AuthV4GetHiveTalkPlusLoginTokenListener) {
        LoggerImpl.i("[HiveTalkPlus] getHiveTalkPlusLoginToken")
        playerInfo?.let {
            AuthV4Network.getHiveTalkPlusLoginToken(it, HiveTalkPlusLoginTokenCallback(listener))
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
    
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4.AuthV4GetProfileListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        // The player info is captured once so every check and the network call below use the same
        // snapshot even if a sign-out clears playerInfo meanwhile.
        val fPlayerInfo = playerInfo
        
        // With no listener there is nowhere to report a result, so the call is dropped after
        // logging.
        if (listener == null) {
            LoggerImpl.e(TAG, "[getProfile] AuthV4GetProfileListener is null")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[getProfile] Need AuthV4 setup first")
            val resultApi =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[getProfile] Need AuthV4 setup first")
            // Early failures are posted to the main looper, so the listener is never called from
            // inside getProfile itself.
            mainLooperHandler.post { listener.onGetPlayerInfo(resultApi, null) }
            return
        }
        
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[connect] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[connect] Need sign in first.")
            mainLooperHandler.post { listener.onGetPlayerInfo(resultApi, null) }
            return
        }
        
        if (playerIdList == null) {
            LoggerImpl.w(TAG, "[getProfile] player id list is null.")
            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidPlayeridList, "[getProfile] player id list is null.")
            mainLooperHandler.post { listener.onGetPlayerInfo(resultApi, null) }
            return
        }
        
        // Only a non-null list reaches the network; an empty list is passed through as is.
        AuthV4Network.ProfileApi.getPlayer(playerIdList, ProfileCallback(fPlayerInfo, fApiName, listener))
    }
    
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
        
        // One count: the single getFriends completion for FACEBOOK or VK.
        val latch = CountDownLatch(1)
        when (providerType) {
            ProviderType.FACEBOOK,
            ProviderType.VK -> {
                fProviderAdapter.getFriends(ProviderFriendsCallback(friendList, listener, providerType, latch))
                
                // The adapter counts the latch down once the provider friend list has been
                // gathered; this worker thread blocks until then so the server search always sees
                // the filled friendList. Waiting here keeps the caller's thread free.
                Thread {
                    latch.await()
                    AuthV4Network.ProfileApi.searchProviderPlayer(fPlayerInfo, providerType, friendList, object : IResultListener {
                        override fun onResult(result: ResultAPI, data: Any?) {
                            if (result.isSuccess) {
                                // A null or empty search result is reported as NOT_EXIST with
                                // AuthV4ProviderFriendListEmpty, not as success with an empty
                                // list.
                                if (data is ArrayList<*>? && data?.run { isNotEmpty() } == true) {
                                    for (dataArr in data) {
                                        if (dataArr is ProviderInfo) {
                                            // Each server entry is matched to a provider friend by
                                            // providerId, ignoring case, and takes the
                                            // provider-side name, image, nickname and link;
                                            // entries with no match keep their server values.
                                            dataArr.let { pr ->
                                                friendList.find {
                                                    pr.providerId.equals(it.providerId, true)
                                                }?.let {
                                                    pr.idpName = it.idpName
                                                    pr.idpProfileImgUrl = it.idpProfileImgUrl
                                                    pr.idpNickname = it.idpNickname
                                                    pr.idpLink = it.idpLink
                                                }
                                            }
                                        }
                                    }
                                    
                                    LoggerImpl.i(TAG, "[getProviderFriendsList] $providerType - onSuccess")
                                    // The list handed back is the server's list enriched above,
                                    // not friendList, so friends who are not players of this game
                                    // are left out.
                                    listener.onGetProviderFriendsList(ResultAPI(), providerType, data as ArrayList<ProviderInfo>)
                                } else {
                                    LoggerImpl.w(TAG, "[getProviderFriendsList] $providerType - onFail - Search Empty")
                                    listener.onGetProviderFriendsList(
                                        ResultAPI(
                                            ResultAPI.NOT_EXIST,
                                            ResultAPI.Code.AuthV4ProviderFriendListEmpty,
                                            "[getProviderFriendsList] $providerType - onFail - Search Empty"
                                        ), providerType, null
                                    )
                                }
                            } else {
                                LoggerImpl.w(
                                    TAG,
                                    "[getProviderFriendsList] $providerType - onFail - Search Error : ${result.desc}"
                                )
                                // A failed search still reports a default ResultAPI with a null
                                // list; only the log carries the error description.
                                listener.onGetProviderFriendsList(ResultAPI(), providerType, null)
                            }
                        }
                    }, fApiName)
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
                // Unsupported providers are answered on the calling thread, unlike the checks
                // above, which post to the main looper.
                listener.onGetProviderFriendsList(resultApi, providerType, null)
            }
        }
    }
    
    
    
    /**
     * A null list leaves the stored Facebook permissions unchanged.
     */
    fun setFacebookPermission(permission: List<String>?) {
        if (permission == null) {
            return
        }
        Configuration.setFacebookPermissionList(permission)
    }
    
    /**
     * A null listener is ignored, so an earlier listener cannot be cleared through this method.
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
        isAutoSignIn = false
        isInProgressSign = false
        setPlayerInfo(null)
    
        recentConflictPlayerInfo = null
    }
    
    /**
     * Reset is done through signOut, and the callback only logs when it finishes.
     */
    fun reset() {
        val resetCallback = object : ResetCallback() {
            override fun onResetFinish() {
                LoggerImpl.d(TAG, "AuthV4 reset : OnFinish")
            }
        }
        
        signOut(resetCallback)
    }
    
    
    /**
     * Setup runs in setupScope, which must be initialized before the first call or a lateinit
     * error is thrown.
     */
    fun setup(setupListener: AuthV4.AuthV4SetupListener?) {
        setupScope.launch {
           setupCoroutine(setupListener)
        }
    }
    
    /**
     * A cancelled setup dialog is reported through the setup failure path with CANCELED and
     * AuthV4CancelDialog.
     */
    fun onSetupCanceled() {
        onSetupFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, ""))
    }
    //endregion Setup / Reset
    
    //region Connect Communicator
    fun setRecentConflictPlayerInfo(playerInfo: PlayerInfo) {
        recentConflictPlayerInfo = playerInfo
    }
    //endregion Connect Communicator
    
    
    //region Callback
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?) {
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
            Android.runOnMainThread { listener.onSuccess(resultApi) }
            return
        }
        
        if (isInProgressSign) {
            LoggerImpl.w(TAG, "[resolveConflict] Sign is already in progress.")
            val resultApi =
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[resolveConflict] Sign is already in progress.")
            Android.runOnMainThread { listener.onSuccess(resultApi) }
            return
        }
        
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[resolveConflict] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[resolveConflict] Need sign in first.")
            Android.runOnMainThread { listener.onSuccess(resultApi) }
            return
        }
        
        if (fConflictPlayerInfo == null || fConflictPlayerInfo.providerInfoData.isEmpty()) {
            LoggerImpl.w(TAG, "[resolveConflict] Conflict PlayerInfo is null.")
            val resultApi =
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "[resolveConflict] Conflict PlayerInfo is null.")
            Android.runOnMainThread { listener.onSuccess(resultApi) }
            return
        }
        
        // The first non-null ProviderInfo in the conflict map is used; the map may hold null
        // values, so one that is not empty can still yield no provider.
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
            Android.runOnMainThread { listener.onSuccess(resultApi) }
            return
        }
        
        val fProviderType = conflictProviderInfo!!.providerType
        
        // The in-progress flag is set before the adapter lookup, so on an invalid provider type it
        // stays true after the failure is reported.
        isInProgressSign = true
        val fProviderAdapter = AuthV4ProviderAdapter.getInstance(fProviderType)
        if (fProviderAdapter == null) {
            val desc = "[resolveConflict] this provider type is invalid. : $fProviderType"
            LoggerImpl.w(TAG, desc)
            
            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, desc)
            Android.runOnMainThread { listener.onSuccess(resultApi) }
        } else {
            // The conflicting provider is logged out first; the rest of the resolution continues
            // in ResolveConflictLogoutCallback.
            fProviderAdapter.logout(ResolveConflictLogoutCallback(fProviderType, fApiName, listener))
        }
    }
    
    /***
     * Select Sign In Conflict
     * @param selectedPlayerId Selected PlayerId
     * @param listener Callback Listener
     */
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?) {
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
        
        // Marked in progress before branching so a second sign-in or conflict call is refused
        // until this one finishes.
        isInProgressSign = true
        // Choosing the current player binds the conflicting provider to it; choosing any other id
        // switches to the player behind the conflicting provider.
        if (fPlayerInfo!!.playerId == selectedPlayerId) {
            internalSelectConflictBind(fPlayerInfo, fConflictPlayerInfo, fConflictProviderInfo, fApiName, listener)
        } else {
            internalSelectConflictSwitch(fPlayerInfo, fConflictProviderInfo, fApiName, listener)
        }
    }
    
    /**
     * Returns a localized provider name; an unlisted type or a missing resource gives an empty
     * string.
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
    
    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        
        if (listener == null) {
            LoggerImpl.e(TAG, "[showAdultConfirm] AuthV4AdultConfirmListener is null")
            return
        }
        
        if (!isSetup) {
            LoggerImpl.w(TAG, "[showAdultConfirm] need setup first")
            val resultApi = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "[showAdultConfirm] need setup first")
            mainLooperHandler.post { listener.onSuccess(resultApi) }
            return
        }
        
        // Adult confirmation is refused while a sign-in is in progress and needs a signed-in
        // player.
        if (isInProgressSign) {
            LoggerImpl.w(TAG, "[selectConflict] Sign is already in progress.")
            val resultApi = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "[selectConflict] Sign is already in progress.")
            mainLooperHandler.post { listener.onSuccess(resultApi) }
            return
        }
        
        val fPlayerInfo = playerInfo
        if (fPlayerInfo == null) {
            LoggerImpl.w(TAG, "[selectConflict] Need sign in first.")
            val resultApi = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "[selectConflict] Need sign in first.")
            mainLooperHandler.post { listener.onSuccess(resultApi) }
            return
        }
        
        val intent = Intent()
        // Asks HiveUiActivity to show the confirmation over a cleared background.
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, AdultConfirmCallback(fPlayerInfo, fApiName, listener))
    }
    //endregion Callback
}
