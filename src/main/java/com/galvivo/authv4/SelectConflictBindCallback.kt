/*
 * Completes a sign-in after an account conflict is resolved by selection. On success it adds the
 * conflicting provider to the returned player, persists and stores that player, clears the recent
 * conflict record, and uploads the profile through the provider's adapter, finishing in
 * SelectConflictUploadCallback. Without an adapter it finishes at once. A blacklist error shows
 * the blacklist dialog, and any other failure goes to onSignInFinish.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class SelectConflictBindCallback(
    private val conflictProviderInfo: AuthV4.ProviderInfo,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
): (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        select: SelectIdp,
        playerInfo: AuthV4.PlayerInfo
    ) {
        if (resultApi.isSuccess) {
            // Keyed by provider type, so an existing entry of the same type is replaced by the
            // conflicting provider.
            playerInfo.providerInfoData[conflictProviderInfo.providerType] = conflictProviderInfo
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
            Property.INSTANCE.writeProperties()

            AuthV4Impl.playerInfo = playerInfo
            AuthV4Impl.recentConflictPlayerInfo = null

            val providerAdapter = AuthV4ProviderAdapter.getInstance(conflictProviderInfo.providerType)

            if (providerAdapter != null) {
                AuthV4Impl.uploadProfile(
                    playerInfo,
                    providerAdapter,
                    SelectConflictUploadCallback(resultApi, playerInfo, apiName, listener)
                )
            } else {
                // No adapter exists for this provider type, so the sign-in finishes without a
                // profile upload.
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, apiName, listener)
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            with(AuthV4Network) { select.response.showBlacklistDialog(
                resultApi,
                SelectConflictMaintenanceListener(apiName, listener)
            ) }
        } else
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, apiName, listener)
    }
}
