/*
 * Wraps the lower-level AuthV4Impl calls for sign-in, provider connect, account sync and conflict
 * handling in one shared object that reports outcomes through AuthV4HelperListener callbacks.
 * signIn first tries an automatic sign-in, then an implicit Google sign-in, then an explicit
 * login, and each route ends in signInResult, which answers the single stored signIn caller.
 * connect works the same way through connectResult. When a provider account belongs to another
 * player, that player and its provider type are kept in shared fields until resolveConflict,
 * switchAccount or a conflict dialog acts on them. Achievement and leaderboard screens first go
 * through checkGoogleAccount, which makes sure a Google session exists and is synced or connected
 * before calling ProviderGoogle.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.AuthV4Network
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

object AuthV4HelperImpl {
    /**
     * Caller of the signIn now running. A non-null value makes any further signIn get an
     * in-progress result. signInResult clears it after answering.
     */
    private var signInListener: AuthV4.Helper.AuthV4HelperListener? = null
    /**
     * Caller of the connect now running. It works like signInListener, and connectResult clears
     * it.
     */
    private var connectListener: AuthV4.Helper.AuthV4HelperListener? = null

    /**
     * Provider whose account is linked to another player. internalConnect and checkProvider set
     * it, showConflict passes it to the dialog, and cleanUpConflictInfo clears it.
     */
    internal var conflictProviderType: AuthV4.ProviderType? = null
    /**
     * Player that owns the conflicting provider account. hasConflict tests only this field, so a
     * non-null value is what lets resolveConflict, switchAccount and both showConflict overloads
     * proceed.
     */
    internal var conflictPlayerInfo: AuthV4.PlayerInfo? = null

    /**
     * Stops showConflict from opening a second dialog. It is set before the UI activity launches
     * and reset only by the dialog's dismiss listener.
     */
    internal var isInProgressConflict = false

    /**
     * Chooses how handleHiveConflict treats a conflict when the custom UI is off. NONE hands the
     * conflict result back, SELECT opens the conflict dialog, and SWITCH moves to the conflicting
     * player without asking.
     */
    internal enum class AuthV4HelperResolveMode(val value: Int) {
        NONE(1),
        SELECT(2),
        SWITCH(3);

        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * Reverse of value: 2 gives SELECT, and any number outside 1 to 3, such as 0, gives
             * null.
             */
            fun findValue(value: Int): AuthV4HelperResolveMode? {
                return when (value) {
                    1 -> NONE
                    2 -> SELECT
                    3 -> SWITCH
                    else -> null
                }
            }
        }
    }

    /**
     * All four of these flags return true. So every caller that passes one of them takes the
     * custom-UI branch: the conflict goes back to the caller, and explicitLogin reports a failure
     * instead of showing the built-in sign-in.
     */
    fun useSignInCustomUI(): Boolean {
        return true
    }

    fun useSyncAccountCustomUI(): Boolean {
        return true
    }

    fun useConnectCustomUI(): Boolean {
        return true
    }

    fun useAchievementCustomUI(): Boolean {
        return true
    }

    // Maps a provider to the result code reported when its login is cancelled.
    private fun cancelResultCodeBy(providerType: AuthV4.ProviderType): ResultAPI.Code {
        return when (providerType) {
            AuthV4.ProviderType.QQ -> ResultAPI.Code.AuthV4QQCancelLogin
            AuthV4.ProviderType.VK -> ResultAPI.Code.AuthV4VKCancelLogin
            AuthV4.ProviderType.HIVE -> ResultAPI.Code.AuthV4HIVEDialogCancel
            AuthV4.ProviderType.GOOGLE -> ResultAPI.Code.AuthV4GoogleLoginCancel
            AuthV4.ProviderType.WECHAT -> ResultAPI.Code.AuthV4WechatLoginCancel
            AuthV4.ProviderType.FACEBOOK -> ResultAPI.Code.AuthV4FacebookUserCanceled
            else -> ResultAPI.Code.AuthV4ProviderLoginCancel
        }
    }

    /**
     * Entry point for sign-in. It checks preconditions, takes the single signIn slot, then runs
     * automatic sign-in or the implicit/explicit login chain, and always answers through
     * signInResult.
     */
    fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signIn]")
        // Fails when AuthV4 is not set up or a player is already signed in. The error reaches the
        // listener through a safe call, so a null listener is reported only in the log.
        val errorResult = signInStatus()
        if (!errorResult.isSuccess) {
            LoggerImpl.w(AuthV4.Helper.TAG, errorResult.toString())
            listener?.onAuthV4Helper(errorResult, null)
            return
        }
        if (listener == null) {
            LoggerImpl.e(AuthV4.Helper.TAG, "[SignIn] AuthV4HelperInListener is null")
            return
        }
        // Only one signIn may run at a time. A second caller gets IN_PROGRESS /
        // AuthV4InProgressSignIn, and the first caller keeps the slot until signInResult frees it.
        if (signInListener == null) {
            signInListener = listener
        } else {
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn), null)
            return
        }
        // With automatic sign-in on, a stored session is tried with AUTO first. Any failure falls
        // through to implifiedLogin.
        if (AuthV4Impl.isAutoSignIn) {
            AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, object : AuthV4.AuthV4SignInListener {
                override fun onAuthV4SignIn(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    if (resultAPI.isSuccess) {
                        // If the restored player has Google linked, the device's Google account is
                        // compared with it through syncAccount in SELECT mode. A player with no
                        // Google link is reported at once.
                        val googleProviderInfo = getGoogleProviderInfo(playerInfo)
                        if (googleProviderInfo != null) {
                            AuthV4HelperImpl.syncAccount(AuthV4.ProviderType.AUTO,
                                useSignInCustomUI(), AuthV4HelperResolveMode.SELECT,
                                object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(
                                        result: ResultAPI,
                                        conflictPlayer: AuthV4.PlayerInfo?) {
                                        // Success and conflict are passed on, with the conflicting
                                        // player in the conflict case. Any other sync error is
                                        // reported as plain success with the current player,
                                        // because the AUTO sign-in itself has already worked.
                                        if (result.isSuccess || ResultAPI.Code.AuthV4ConflictPlayer == result.code) {
                                            signInResult(result, conflictPlayer)
                                        } else {
                                            signInResult(ResultAPI(),
                                                AuthV4HelperImpl.currentPlayer())
                                        }
                                    }
                                })
                        } else {
                            signInResult(resultAPI, playerInfo)
                        }
                    } else {
                        implifiedLogin()
                    }
                }
            })
        } else {
            implifiedLogin()
        }
    }

    /**
     * Answers the stored signIn caller once, then frees the slot so the next signIn is accepted.
     * If no signIn is waiting, the result only reaches the log.
     */
    internal fun signInResult(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[signInResult] ResultAPI : " + resultAPI + "\nPlayerInfo : " + playerInfo)
        LoggerImpl.iR(AuthV4.Helper.TAG,
            "[signInResult] ResultAPI : " + resultAPI + "\nPlayerInfo : " + playerInfo?.playerId)
        resultAPI.isSuccess
        signInListener?.onAuthV4Helper(resultAPI, playerInfo)
        signInListener = null
    }

    /**
     * Links another provider to the signed-in player. Calls made while one is running get
     * IN_PROGRESS until connectResult clears connectListener.
     */
    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[connect] ProvideType : " + providerType)
        if (connectListener != null) {
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn), null)
        } else {
            connectListener = listener
            internalConnect(providerType, useConnectCustomUI(), object : AuthV4.Helper.AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) {

                    connectResult(result, conflictPlayer)
                }
            })
        }
    }

    /**
     * Calls AuthV4Impl.connect and turns its outcome into a helper callback. A conflict is
     * recorded in the shared fields and then either returned or handled according to useCustomUI.
     */
    internal fun internalConnect(
            providerType: AuthV4.ProviderType,
            useCustomUI: Boolean,
            listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalConnect] ProviderType : $providerType\nuseCustomUI : $useCustomUI")
        // This player reference is read before the connect starts. Success and Google cancel
        // report it, not the playerInfo given to the callback.
        val player = AuthV4Impl.playerInfo
        AuthV4Impl.connect(providerType, object : AuthV4.AuthV4ConnectListener {
            override fun onAuthV4Connect(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                LoggerImpl.i(AuthV4.Helper.TAG, "internalConnect result: $resultAPI")
                LoggerImpl.iL(AuthV4.Helper.TAG, "internalConnect playerInfo: $playerInfo")
                LoggerImpl.iR(AuthV4.Helper.TAG, "internalConnect playerInfo: ${playerInfo?.playerId}")
                when (resultAPI.code) {
                    ResultAPI.Code.Success ->
                        listener.onAuthV4Helper(resultAPI, player)
                    ResultAPI.Code.AuthV4GoogleLoginCancel ->
                        listener.onAuthV4Helper(resultAPI, player)
                    // The provider account already belongs to another player. Both the provider
                    // and that player are stored so that resolveConflict, switchAccount and
                    // showConflict can act on them later.
                    ResultAPI.Code.AuthV4ConflictPlayer -> {
                        conflictProviderType = providerType
                        conflictPlayerInfo = playerInfo
                        if (useCustomUI) {
                            listener.onAuthV4Helper(resultAPI, conflictPlayerInfo)
                        } else {
                            handleHiveConflict(
                                playerInfo, AuthV4HelperResolveMode.SELECT, resultAPI, listener)
                        }
                    }
                    else ->
                        listener.onAuthV4Helper(resultAPI, null)
                }
            }
        })
    }

    /**
     * Answers the stored connect caller once and frees the slot, the same way signInResult does
     * for sign-in.
     */
    internal fun connectResult(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        LoggerImpl.iL(AuthV4.Helper.TAG, "[connectResult] ResultAPI : " + result + "\nPlayerInfo : " + playerInfo)
        LoggerImpl
            .iR(AuthV4.Helper.TAG, "[connectResult] ResultAPI : " + result + "\nPlayerInfo : " + playerInfo?.playerId)
        connectListener?.onAuthV4Helper(result, playerInfo)
        connectListener = null
    }

    /**
     * Nothing stops concurrent calls here, and the listener always gets a null player.
     */
    fun disconnect(providerType: AuthV4.ProviderType,
                   listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[disconnect] ProvideType : " + providerType)
        AuthV4Impl.disconnect(providerType, object : AuthV4.AuthV4DisconnectListener {
            override fun onAuthV4Disconnect(resultAPI: ResultAPI) {
                listener.onAuthV4Helper(resultAPI, null)
            }
        })
    }

    /**
     * Public sync uses NONE mode, so even with the custom UI off, a conflict is handed back to the
     * caller unchanged.
     */
    fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[syncAccount] ProvideType : " + providerType)
        syncAccount(providerType, useSyncAccountCustomUI(), AuthV4HelperResolveMode.NONE, listener)
    }

    /**
     * Checks whether the account signed in on the device for a provider matches the one linked to
     * the current player. A mismatch becomes a conflict, routed by useCustomUI and resolveMode.
     */
    internal fun syncAccount(
            providerType: AuthV4.ProviderType,
            useCustomUI: Boolean,
            resolveMode: AuthV4HelperResolveMode,
            listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG,
            "[syncAccount] ProviderType : " + providerType + "\nuseCustomUI : " + useCustomUI + "\nResolveMode : " + resolveMode)
        // Fails when AuthV4 is not set up or no serialized player is stored.
        val errorResult = syncAccountStatus(providerType)
        if (errorResult.isFailure) {
            listener.onAuthV4Helper(errorResult, null)
            return
        }
        val playerInfo = currentPlayer()
        val checkProviderType = if (providerType == AuthV4.ProviderType.AUTO) {
            // AUTO 선택시 GOOGLE을 보냄
            AuthV4.ProviderType.GOOGLE
        } else {
            providerType
        }
        // The lookup uses the resolved type. For example, AUTO becomes GOOGLE, and a player with
        // only FACEBOOK linked gets null, which is reported as NOT_SUPPORTED together with the
        // current player.
        val providerInfo = getProviderInfo(playerInfo, checkProviderType)
        if (providerInfo == null || playerInfo == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4NotSupportedProviderType, "Connected provider not found"), playerInfo)
            return
        }
        checkProvider(checkProviderType, providerInfo, playerInfo, object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) {
                // Only a conflict is routed by useCustomUI. Success, cancel and other errors go
                // straight to the caller.
                if (result.code == ResultAPI.Code.AuthV4ConflictPlayer) {
                    if (useCustomUI) {
                        listener.onAuthV4Helper(result, conflictPlayer)
                    } else {
                        handleHiveConflict(conflictPlayer, resolveMode, result, listener)
                    }
                } else {
                    listener.onAuthV4Helper(result, conflictPlayer)
                }
            }
        })
    }

    /**
     * Last step of the sign-in chain. With the custom UI on, it reports INVALID_SESSION /
     * AuthV4HelperImplifiedLoginFail so the game can show its own login. Otherwise it opens the
     * built-in sign-in and passes that result to signInResult.
     */
    internal fun explicitLogin() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[explicitLogin]")
        // The flag is stored before either branch runs. So even a cancelled or failed explicit
        // login stops implifiedLogin from trying Google silently again on later sign-ins.
        Property.INSTANCE.setValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "true")
        Property.INSTANCE.writeProperties()
        if (useSignInCustomUI()) {
            signInResult(ResultAPI(ResultAPI.INVALID_SESSION,
                ResultAPI.Code.AuthV4HelperImplifiedLoginFail, "Need explicit login."), null)
        } else {
            val listener = object : AuthV4.AuthV4SignInListener {
                override fun onAuthV4SignIn(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                    signInResult(resultAPI, playerInfo)
                }
            }
            AuthV4Impl.showSignIn(listener)
        }
    }

    /**
     * Tries a silent Google sign-in only when a Google provider is available and no earlier
     * sign-in has set the flag. Otherwise it goes straight to explicitLogin.
     */
    internal fun implifiedLogin() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[implifiedLogin]")
        // Boolean.valueOf is true only for "true" in any letter case. A missing key falls back to
        // "false", so a first run gets false.
        val signedInEver: Boolean = java.lang.Boolean.valueOf(
            Property.INSTANCE.getValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "false"))!!
        if (AuthV4Impl.hasGoogleProvider && !signedInEver) {
            internalImplifiedLogin()
        } else {
            explicitLogin()
        }
    }

    /**
     * Signs in with Google. On failure it hands over to explicitLogin, which sets the flag itself.
     * On success it sets the flag and answers the signIn caller.
     */
    private fun internalImplifiedLogin() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalImplifiedLogin]")
        val listener = object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (resultAPI.isFailure) {
                    explicitLogin()
                } else {
                    Property.INSTANCE.setValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "true")
                    Property.INSTANCE.writeProperties()
                    signInResult(resultAPI, playerInfo)
                }
            }
        }
        AuthV4Impl.signIn(AuthV4.ProviderType.GOOGLE, listener)
    }

    /**
     * The caller always receives a null player, whatever AuthV4Impl reports.
     */
    fun signOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signOut]")
        internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                listener.onAuthV4Helper(result, null)
            }
        })
    }

    /**
     * Shared by signOut and by the achievement and leaderboard handlers, which sign the player out
     * when Google reports a logout.
     */
    internal fun internalSignOut(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalSignOut]")
        AuthV4Impl.signOut(object : AuthV4.AuthV4SignOutListener {
            override fun onAuthV4SignOut(resultAPI: ResultAPI) {
                listener.onAuthV4Helper(resultAPI, null)
            }
        })
    }

    /**
     * Keeps the current player and drops the conflict. It needs conflictPlayerInfo set first, or
     * it returns INVALID_PARAM / AuthV4InvalidConflictInfo.
     */
    fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[resolveConflict]")
        if (!hasConflict()) {
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."),
                null)
            return
        }
        internalResolveConflict(listener)
    }

    /**
     * On success the conflict fields are cleared and the caller gets CANCELED /
     * AuthV4PlayerResolved with the player still signed in. On failure the fields stay, so the
     * same choice can be retried.
     */
    private fun internalResolveConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalResolveConflict]")
        val callback = object : AuthV4.AuthV4ResolveConflictListener {
            override fun onAuthV4ResolveConflict(resultAPI: ResultAPI) {
                if (resultAPI.isSuccess) {
                    val result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4PlayerResolved)
                    cleanUpConflictInfo()
                    listener.onAuthV4Helper(result, currentPlayer())
                } else {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
        }
        AuthV4Impl.resolveConflict(callback)
    }

    /**
     * The id is read before the check so a non-null Long can be passed on. A conflict player
     * without an id is treated as no conflict.
     */
    fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[switchAccount]")
        val conflictPlayerId: Long? = conflictPlayerInfo?.playerId
        if (!hasConflict() || conflictPlayerId == null) {
            listener.onAuthV4Helper(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."),
                null)
            return
        }
        internalSwitchAccount(conflictPlayerId, listener)
    }

    /**
     * Signs in as the conflicting player. Success clears the conflict and reports PLAYER_CHANGE
     * with the new player. Failure leaves the conflict stored for a retry.
     */
    private fun internalSwitchAccount(conflictPlayerId: Long, listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[internalSwitchAccount]")
        AuthV4Impl.selectConflict(conflictPlayerId, object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (resultAPI.isSuccess) {
                    cleanUpConflictInfo()
                    val result = ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
                    listener.onAuthV4Helper(result, playerInfo)
                } else {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
        })
    }

    /**
     * Used only when the custom UI is off. It turns a conflict into the action chosen by
     * resolveMode, and the final result reaches the given listener.
     */
    internal fun handleHiveConflict(
            conflictPlayer: AuthV4.PlayerInfo?,
            resolveMode: AuthV4HelperResolveMode,
            result: ResultAPI,
            listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.iL(AuthV4.Helper.TAG,
            "[handleHiveConflict] PlayerInfo : " + (conflictPlayer ?: "conflictPlayer is null") + "\nResolveMode : " + resolveMode + "\nResultAPI : " + result)
        LoggerImpl.iR(AuthV4.Helper.TAG,
            "[handleHiveConflict] PlayerInfo : " + (conflictPlayer?.playerId ?: "conflictPlayer is null") + "\nResolveMode : " + resolveMode + "\nResultAPI : " + result)
        when (resolveMode) {
            AuthV4HelperResolveMode.NONE -> {
                listener.onAuthV4Helper(result, conflictPlayer)
            }
            // The dialog's outcome, either resolve or switch, is forwarded. showConflict ignores
            // the call while another conflict dialog is open.
            AuthV4HelperResolveMode.SELECT -> {
                this.showConflict(object : AuthV4.Helper.AuthV4HelperListener {
                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                })
            }
            // Switches straight to the conflicting player, with no choice shown to the user.
            AuthV4HelperResolveMode.SWITCH -> {
                this.switchAccount(object : AuthV4.Helper.AuthV4HelperListener {
                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                })
            }
        }
    }

    /**
     * Asks the device which account is signed in for the provider and compares its user id with
     * the one linked to the player. A mismatch is turned into a conflict with the owning player
     * looked up on the server.
     */
    private fun checkProvider(
            providerType: AuthV4.ProviderType,
            currentProviderInfo: AuthV4.ProviderInfo,
            playerInfo: AuthV4.PlayerInfo,
            listener: AuthV4.Helper.AuthV4HelperListener
    ) {
        LoggerImpl.dL(AuthV4.Helper.TAG,
            "[checkProvider] ProviderType : " + providerType + "\nProviderInfo : " + currentProviderInfo + "\nPlayerInfo : " + playerInfo)
        LoggerImpl.dR(AuthV4.Helper.TAG,
            "[checkProvider] ProviderType : " + providerType + "\nProviderInfo : " + currentProviderInfo + "\nPlayerInfo : " + playerInfo.playerId)
        AuthV4Impl.checkProvider(providerType, object : AuthV4.AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(resultAPI: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
                val errorCode = resultAPI.errorCode
                if (errorCode == ResultAPI.SUCCESS && providerInfo != null) {
                    val device = providerInfo.providerUserId
                    val player = currentProviderInfo.providerUserId
                    // Mismatch example: the device has "A" and the player has "B" linked. The
                    // server is asked who owns "A", and a reply map of {A → 42} gives conflict
                    // player 42 with the device's provider info.
                    if (device != player) {
                        val result = ResultAPI(ResultAPI.CONFLICT_PLAYER, ResultAPI.Code.AuthV4ConflictPlayer)
                        AuthV4Network.getIdpUid(playerInfo, providerType, providerUserIds = providerInfo.providerUserId) { resultApi, getIdpUid, mapIdpFromProviderUid ->
                            if (resultApi.isSuccess) {
                                conflictProviderType = providerType
                                val player: Long? = mapIdpFromProviderUid[providerInfo.providerUserId]
                                // If the map has no entry for the device id, no new conflict
                                // player is created. The conflict result is still sent, with
                                // whatever conflictPlayerInfo already held, which may be null.
                                if (player != null) {
                                    val information: AuthV4.ProviderInfo = providerInfo
                                    val conflictPlayer = createPlayer(player, information)
                                    AuthV4Impl.setRecentConflictPlayerInfo(conflictPlayer)
                                    conflictPlayerInfo = conflictPlayer
                                }
                                listener.onAuthV4Helper(result, conflictPlayerInfo)
                            } else {
                                listener.onAuthV4Helper(resultApi, null)
                            }
                        }
                    } else {
                        // Same ids means no conflict: the check result and the current player pass
                        // through.
                        listener.onAuthV4Helper(resultAPI, playerInfo)
                    }
                } else if (resultAPI.errorCode == ResultAPI.CANCELED) {
                    // Cancel and every other error both reach the caller with a null player.
                    listener.onAuthV4Helper(resultAPI, null)
                } else {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
        })
    }

    /**
     * Builds a player holding only an id and at most one provider entry, keyed by that provider's
     * own type.
     */
    internal fun createPlayer(
            playerId: Long,
            information: AuthV4.ProviderInfo?): AuthV4.PlayerInfo {
        LoggerImpl.i(AuthV4.Helper.TAG,
            "[createPlayer] PlayerId : " + playerId + "\nProviderInfo : " + (information ?: "providerInfo is null"))
        val playerInfo = AuthV4.PlayerInfo()
        playerInfo.playerId = playerId
        if (information != null) {
            playerInfo.providerInfoData[information.providerType] = information
        }
        return playerInfo
    }

    /**
     * Scans the player's provider map for the given type and returns the first match. A null
     * player, or a type that is not linked, gives null.
     */
    private fun getProviderInfo(
            playerInfo: AuthV4.PlayerInfo?,
            providerType: AuthV4.ProviderType): AuthV4.ProviderInfo? {
        LoggerImpl.iL(AuthV4.Helper.TAG,
            "[getProviderInfo] PlayerInfo : " + playerInfo + "\nProviderType : " + providerType)
        LoggerImpl.iR(AuthV4.Helper.TAG,
            "[getProviderInfo] PlayerInfo : " + playerInfo?.playerId + "\nProviderType : " + providerType)
        playerInfo?.providerInfoData?.keys?.forEach { key ->
            if (providerType == key) {
                return playerInfo.providerInfoData[key]
            }
        }
        return null
    }

    /**
     * Reads AuthV4Impl.playerInfo on each call, so it reflects sign-ins and sign-outs made
     * elsewhere.
     */
    internal fun currentPlayer(): AuthV4.PlayerInfo? {
        LoggerImpl.i(AuthV4.Helper.TAG, "[currentPlayer]")
        return AuthV4Impl.playerInfo
    }

    internal fun getGoogleProviderInfo(playerInfo: AuthV4.PlayerInfo?): AuthV4.ProviderInfo? {
        LoggerImpl.iL(AuthV4.Helper.TAG,
            "[getGoogleProviderInfo] PlayerInfo : " + (playerInfo ?: "playerInfo is null"))
        LoggerImpl.iR(AuthV4.Helper.TAG,
            "[getGoogleProviderInfo] PlayerInfo : " + (playerInfo?.playerId ?: "playerInfo is null"))
        return getProviderInfo(playerInfo, AuthV4.ProviderType.GOOGLE)
    }

    /**
     * After this, hasConflict is false, and resolveConflict, switchAccount and showConflict refuse
     * to act.
     */
    internal fun cleanUpConflictInfo() {
        LoggerImpl.i(AuthV4.Helper.TAG, "[cleanUpConflictInfo]")
        this.conflictPlayerInfo = null
        this.conflictProviderType = null
    }

    /**
     * Precondition for signIn. A player that is already signed in counts as an error,
     * INVALID_PARAM / AuthV4AlreadyAuthorized.
     */
    private fun signInStatus(): ResultAPI {
        LoggerImpl.i(AuthV4.Helper.TAG, "[signInStatus]")
        if (!AuthV4Impl.isSetup) {
            LoggerImpl.w(AuthV4.Helper.TAG, "[SignIn] Need AuthV4 setup first")
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                "[SignIn] Need AuthV4 setup first")
        }
        val playerInfo: AuthV4.PlayerInfo? = currentPlayer()
        if (playerInfo != null) {
            return ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4AlreadyAuthorized)
        }
        return ResultAPI()
    }

    /**
     * Checks the persisted serialized player, not the in-memory one. The provider type is only
     * logged.
     */
    private fun syncAccountStatus(type: AuthV4.ProviderType): ResultAPI {
        LoggerImpl.i(AuthV4.Helper.TAG, "[syncAccountStatus] ProviderType : " + type)
        if (!AuthV4Impl.isSetup) {
            LoggerImpl.w(AuthV4.Helper.TAG, "Need AuthV4 setup first")
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized)
        }
        val serialize = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val currentPlayerInfo = AuthV4.PlayerInfo.deserialize(serialize)
        if (currentPlayerInfo == null) {
            LoggerImpl.w(AuthV4.Helper.TAG, "User not authorized.")
            return ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4SigninFirst)
        }
        return ResultAPI()
    }

    /**
     * Makes sure Google is usable for the current player before achievements or leaderboards. The
     * Google session is made active by login if needed. The Google account is then synced if
     * already linked, or connected if not.
     */
    private fun checkGoogleAccount(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[checkGoogleAccount]")
        val providerType = AuthV4.ProviderType.GOOGLE
        val errorResult = syncAccountStatus(providerType)
        if (!errorResult.isSuccess) {
            listener.onAuthV4Helper(errorResult, null)
            return
        }
        // The Google provider must be available to this app, or the result is NOT_SUPPORTED /
        // AuthV4GoogleNotSupported.
        if (!AuthV4Impl.hasGoogleProvider) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4GoogleNotSupported), null)
            return
        }

        // Passes the sync or connect result to the caller unchanged, including a conflict, since
        // the custom UI is on.
        val callback = object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                listener.onAuthV4Helper(resultAPI, playerInfo)
            }
        }
        // Linked Google account: it is synced so the device account matches the one on the player.
        // Unlinked: the device account is connected to the player. Either way a provider login
        // runs first when ProviderGoogle has no session.
        val googleProviderInfo = getGoogleProviderInfo(currentPlayer())
        if (googleProviderInfo != null) {
            if (ProviderGoogle.isConnected()) {
                syncAccount(providerType, useAchievementCustomUI(), AuthV4HelperResolveMode.SELECT, callback)
            } else {
                AuthV4ProviderAdapter.login(
                    providerType, object : AuthV4ProviderAdapter.ProviderLoginListener {
                        override fun onProviderLoginListener(resultAPI: ResultAPI) {
                            if (resultAPI.isSuccess) {
                                syncAccount(providerType, useAchievementCustomUI(), AuthV4HelperResolveMode.SELECT,
                                    callback)
                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    })
            }
        } else {
            if (ProviderGoogle.isConnected()) {
                internalConnect(providerType, useAchievementCustomUI(), callback)
            } else {
                AuthV4ProviderAdapter.login(
                    providerType,
                    object : AuthV4ProviderAdapter.ProviderLoginListener {
                        override fun onProviderLoginListener(resultAPI: ResultAPI) {
                            if (resultAPI.isSuccess) {
                                internalConnect(providerType, useAchievementCustomUI(), callback)
                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Opens the conflict dialog in a separate UI activity. Success in the dialog keeps the current
     * player through resolveConflict, and any other result switches through switchAccount.
     */
    fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showConflict]")
        // A local copy so the dialog gets a non-null provider type even if the field is cleared
        // before onCreate runs.
        val conflictProvider = conflictProviderType
        if (!hasConflict() || conflictProvider == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
            return
        }

        // A second request while the dialog is open is only logged, and its listener is not
        // called.
        if (isInProgressConflict) {
            LoggerImpl.w(AuthV4.Helper.TAG, "[showConflict] is in progress.")
            return
        }
        isInProgressConflict = true
        val intent = Intent()
        // The UI activity opens in sensor portrait or sensor landscape, following the orientation
        // of the most recent activity.
        intent.putExtra("hive_ui_activity_orientation",
            (if (Util.isPortrait(HiveActivity.getRecentActivity())) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE))
        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                lateinit var conflictDialog : AuthV4HelperConflictDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    // The dialog's result picks resolve or switch, and the hosting activity is
                    // finished right after the choice is dispatched.
                    conflictDialog = AuthV4HelperConflictDialog(activity, conflictProvider,
                        object : AuthV4.Helper.AuthV4HelperListener {
                            override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                if (result.isSuccess) {
                                    resolveConflict(object : AuthV4.Helper.AuthV4HelperListener {
                                        override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                            listener.onAuthV4Helper(result, playerInfo)
                                        }
                                    })
                                } else {
                                    switchAccount(object : AuthV4.Helper.AuthV4HelperListener {
                                        override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                            listener.onAuthV4Helper(result, playerInfo)
                                        }
                                    })
                                }
                                activity.finish()
                            }
                        })
                    // This is the only place isInProgressConflict is reset, so a dialog that never
                    // dismisses blocks every later showConflict.
                    conflictDialog.setOnDismissListener {
                        isInProgressConflict = false
                    }
                    conflictDialog.show();
                }

                // If the activity is destroyed without going through finish(), the dialog is
                // dismissed here so it does not outlive its activity.
                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish) {
                        conflictDialog.dismiss(false);
                    }
                    super.onDestroy(activity)
                }
            })
    }

    /**
     * Hands the game's own conflict data to AuthV4Impl's selection screen. The stored conflict is
     * cleared whatever the outcome.
     */
    fun showConflict(
            conflictData: AuthV4.Helper.ConflictSingleViewInfo,
            listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showConflict] ConflictSingleViewInfo : $conflictData")
        val conflictPlayerInfo = conflictPlayerInfo
        if (!hasConflict() || conflictPlayerInfo == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
            return
        }
        // A missing or empty "player_id" is filled with the stored conflict player's id, while a
        // non-empty id from the caller is kept. For example, {"name": "x"} becomes {"name": "x",
        // "player_id": 42}.
        if (conflictData.getPlayerData()["player_id"] == null || conflictData.getPlayerData()["player_id"] == "") {
            conflictData.getPlayerData()["player_id"] = conflictPlayerInfo.playerId
        }

        AuthV4Impl.showConflictSelection(null, conflictData.getPlayerData(), object : AuthV4.AuthV4SignInListener {
            override fun onAuthV4SignIn(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                // Unlike resolveConflict and switchAccount, this path clears the conflict even on
                // failure, so a retry would get "Not conflicted."
                cleanUpConflictInfo()
                if (resultAPI.isSuccess) {
                    listener.onAuthV4Helper(ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange),
                        playerInfo)
                } else {
                    listener.onAuthV4Helper(resultAPI, playerInfo)
                }
            }
        })
    }

    private fun hasConflict(): Boolean {
        LoggerImpl.i(AuthV4.Helper.TAG, "[hasConflict]")
        return this.conflictPlayerInfo != null
    }

    fun getIdpList(): ArrayList<AuthV4.ProviderType> {
        LoggerImpl.i(AuthV4.Helper.TAG, "[getIDPList]")
        return AuthV4Impl.idpList
    }

    /**
     * Opens the Google achievements screen after checkGoogleAccount succeeds. A Google logout
     * result signs the whole session out first, then reports the original Google result; the
     * sign-out result itself is not forwarded.
     */
    fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showAchievements]")
        checkGoogleAccount(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (resultAPI.isSuccess) {
                    val callback = object : ProviderGoogle.GoogleAchievementsListener {
                        override fun onAchievementsResult(resultAPI: ResultAPI) {
                            if (resultAPI.code == ResultAPI.Code.AuthV4GoogleLogout) {
                                internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                        listener.onAuthV4Helper(resultAPI, null)
                                    }
                                })

                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    }
                    ProviderGoogle.showAchievements(callback)
                } else {
                    listener.onAuthV4Helper(resultAPI, playerInfo)
                }
            }
        })
    }

    /**
     * No Google account check runs here. A null listener uses the overload that takes no callback,
     * so nothing is reported back.
     */
    fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[achievementsUnlock] achievementId : $achievementId")
        if (listener == null) {
            ProviderGoogle.achievementsUnlock(achievementId)
        } else {
            val callback = object : ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
            ProviderGoogle.achievementsUnlock(achievementId, callback)
        }
    }

    /**
     * Same pattern as achievementsUnlock: with a null listener the increment is sent without a
     * callback.
     */
    fun achievementsIncrement(achievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG,
            "[achievementsIncrement] achievementId : " + achievementId + ", value : " + value)
        if (listener == null) {
            ProviderGoogle.achievementsIncrement(achievementId, value)
        } else {
            val callback = object : ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
            ProviderGoogle.achievementsIncrement(achievementId, value, callback)
        }
    }

    /**
     * Same pattern as achievementsUnlock, applied to revealing a hidden achievement.
     */
    fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[achievementsReveal] achievementId : $achievementId")
        if (listener == null) {
            ProviderGoogle.achievementsReveal(achievementId)
        } else {
            val callback = object : ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
            ProviderGoogle.achievementsReveal(achievementId, callback)
        }
    }

    /**
     * Same flow as showAchievements, but for the Google leaderboards screen.
     */
    fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[showLeaderboard]")
        checkGoogleAccount(object : AuthV4.Helper.AuthV4HelperListener {
            override fun onAuthV4Helper(resultAPI: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                if (resultAPI.isSuccess) {
                    val callback = object : ProviderGoogle.GoogleLeaderboardsListener {
                        override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                            if (resultAPI.code == ResultAPI.Code.AuthV4GoogleLogout) {
                                internalSignOut(object : AuthV4.Helper.AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
                                        listener.onAuthV4Helper(resultAPI, null)
                                    }
                                })

                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    }
                    ProviderGoogle.showLeaderboards(callback)
                } else {
                    listener.onAuthV4Helper(resultAPI, playerInfo)
                }
            }
        })
    }

    /**
     * Submits the score with no Google account check. A null listener sends it without a callback,
     * and only the leaderboard id is logged, not the score.
     */
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?) {
        LoggerImpl.i(AuthV4.Helper.TAG, "[leaderboardsSubmitScore] leaderboardId : $leaderboardId")
        if (listener == null) {
            ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)
        } else {
            val callback = object : ProviderGoogle.GoogleLeaderboardsListener {
                override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            }
            ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, callback)
        }
    }
}
