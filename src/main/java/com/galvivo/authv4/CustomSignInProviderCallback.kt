/*
 * Routes the outcome of a custom-provider sign-in. On success with both player info and auth data,
 * it stores the player, persists its serialized form and uploads the profile, and
 * UploadCompleteAction takes over. A blacklist error shows the blacklist dialog. An invalid
 * session clears the in-progress flag and signs out before reporting. Any other result goes
 * straight to onSignInFinish.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.CustomAuthSignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class CustomSignInProviderCallback(private val apiName: String, private val listener: AuthV4.AuthV4SignInListener): (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        customAuthSignInIdp: CustomAuthSignInIdp,
        pinfo: AuthV4.PlayerInfo?,
        authData: String?) {

        // A success with a null pinfo or authData skips this branch and reaches onSignInFinish,
        // since its error code matches neither blacklist nor invalid session.
        if (resultApi.isSuccess && pinfo != null && authData != null) {
            AuthV4Impl.playerInfo = pinfo
            pinfo.serialize()?.let {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, it)
                Property.INSTANCE.writeProperties()

                AuthV4Network.ProfileApi.upload(
                    pinfo,
                    authData,
                    "",
                    "",
                    UploadCompleteAction(authData, resultApi, pinfo, apiName, listener)
                )
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            with(AuthV4Network) { customAuthSignInIdp.response.showBlacklistDialog(
                resultApi,
                SignInMaintenanceListener(pinfo, resultApi, apiName, listener)
            ) }
        } else {
            if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
                // The flag is cleared before signOut, and CustomSignInSignOutListener later
                // reports the original failure with no player.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(CustomSignInSignOutListener(listener, resultApi))
            } else {
                // pinfo may be null here, in which case the stored player is cleared.
                AuthV4Impl.playerInfo = pinfo
                AuthV4Impl.onSignInFinish(resultApi, pinfo, apiName, listener)
            }
        }
    }
}
