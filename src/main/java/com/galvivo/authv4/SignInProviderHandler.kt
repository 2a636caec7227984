/*
 * Handles the result of an identity-provider sign-in. Success caches the player, persists its
 * serialized form and uploads the profile for the provider, and sign-in finishes only from the
 * upload callback. Failures branch on blacklist, invalid session or other errors.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

/**
 * Provider 로그인 후 후처리.
 */
internal class SignInProviderHandler(private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener, private val provider:AuthV4ProviderAdapter) : (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, signInIdp: SignInIdp, playerInfo: AuthV4.PlayerInfo?) {
        if(resultApi.isSuccess && playerInfo != null){
            AuthV4Impl.playerInfo = playerInfo

            // When serialize() returns null, nothing after the cache assignment above runs, so
            // onSignInFinish is not called from this branch.
            playerInfo.serialize()?.let { serialize ->
                val fProvider = provider
                val fApiName = fApiName
                val fListener = listener

                Property.INSTANCE.apply {
                    setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serialize)
                    writeProperties()
                }
                // The upload's outcome is ignored, and sign-in finishes with the original
                // resultApi.
                AuthV4Impl.uploadProfile(playerInfo, fProvider){ _ ->
                    AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, fListener)
                }
            }
        }else{
            if(resultApi.errorCode == ResultAPI.BLACKLIST){
                with(AuthV4Network) { signInIdp.response.showBlacklistDialog(resultApi, object: AuthV4.AuthV4MaintenanceListener{
                    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
                        val fResultApi = resultApi

                        // Caches whatever playerInfo arrived, which may be null, before reporting
                        // the original result.
                        AuthV4Impl.playerInfo = playerInfo
                        AuthV4Impl.onSignInFinish(fResultApi, playerInfo, fApiName, listener)
                    }
                }) }
            }else if(resultApi.errorCode == ResultAPI.INVALID_SESSION){
                // Same invalid-session path as the other handlers: clear the flag, sign out, then
                // report the error with no player.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(object: AuthV4.AuthV4SignOutListener{
                    override fun onAuthV4SignOut(result: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
            }else {
                // Unlike the guest and player handlers, a generic failure keeps playerInfo in the
                // cache instead of clearing it.
                AuthV4Impl.playerInfo = playerInfo
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
