/*
 * Handles the result of a guest sign-in. On success it saves the player info, caches it in
 * AuthV4Impl and finishes sign-in. On failure it takes a blacklist, invalid-session or generic
 * path.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignIn
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * AuthV4 Guest 로그인 후 후처리.
 */
internal class SignInGuestHandler(private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, signIn: SignIn, playerInfo: AuthV4.PlayerInfo?) {
        // A successful result with null player info still takes the failure branch.
        if(resultApi.isSuccess && playerInfo != null){
            Property.INSTANCE.apply {
                setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
                writeProperties()
            }
            AuthV4Impl.playerInfo = playerInfo
            // Reports a freshly built ResultAPI() rather than the incoming resultApi.
            AuthV4Impl.onSignInFinish(ResultAPI(), playerInfo, fApiName, listener)
        }else{
            if(resultApi.errorCode == ResultAPI.BLACKLIST){
                // Finishing waits for the dialog's callback, which logs the original result but
                // hands onSignInFinish the dialog's result.
                with(AuthV4Network) { signIn.response.showBlacklistDialog(resultApi, object: AuthV4.AuthV4MaintenanceListener{
                    override fun onAuthV4Maintenance(result: ResultAPI, arrMaintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
                    }
                }) }
            }else if(resultApi.errorCode == ResultAPI.INVALID_SESSION){
                // Clears the in-progress flag before signing out. The listener then gets the
                // original error and no player, bypassing onSignInFinish.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(object: AuthV4.AuthV4SignOutListener{
                    override fun onAuthV4SignOut(result: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
            }else {
                AuthV4Impl.playerInfo = null
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
