/*
 * Handles the result of a player sign-in, where the handler holds the request's player info and
 * the response brings updated info. Success persists and caches the response, fetches the adapter
 * for each linked provider, then finishes. Failures branch on blacklist, invalid session or other
 * errors.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

/**
 * Player 로그인 후 후처리.
 */
internal class SignInPlayerHandler(private val playerInfo: AuthV4.PlayerInfo, private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener)
    : (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit {

    override fun invoke(resultApi: ResultAPI, signInPlayer: SignInPlayer, responsePlayerInfo: AuthV4.PlayerInfo) {
        if(resultApi.isSuccess){
            val serializePlayerInfo = responsePlayerInfo.serialize()
            // Properties are written only when serialization yields a value, while the cache below
            // is updated either way.
            if(serializePlayerInfo != null){
                Property.INSTANCE.apply {
                    setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializePlayerInfo)
                    writeProperties()
                }
            }

            AuthV4Impl.playerInfo = responsePlayerInfo

            // 연결된 프로바이더별 어댑터 인스턴스 확보
            AuthV4Impl.playerInfo?.providerInfoData?.keys?.forEach { providerType ->
                AuthV4ProviderAdapter.getInstance(providerType)
            }
            
            // Finishes with the constructor's playerInfo, not the responsePlayerInfo stored above.
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }else{
            if(resultApi.errorCode == ResultAPI.BLACKLIST){
                // Unlike the guest handler, this ignores the dialog's own result and reports the
                // original resultApi.
                with(AuthV4Network) { signInPlayer.response.showBlacklistDialog(resultApi, object: AuthV4.AuthV4MaintenanceListener{
                    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
                        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
                    }
                }) }
            }else if(resultApi.errorCode == ResultAPI.INVALID_SESSION){
                // Once sign-out completes, the listener gets the original error and a null player.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(object: AuthV4.AuthV4SignOutListener{
                    override fun onAuthV4SignOut(result: ResultAPI) {
                        listener.onAuthV4SignIn(resultApi, null)
                    }
                })
            }else{
                // Any other error clears the cached player before finishing.
                AuthV4Impl.playerInfo = null
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        }
    }
}
