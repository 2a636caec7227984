/*
 * Handles the server's answer to linking an identity provider to the local player, choosing the
 * next step by result code. Success saves the provider's info, persists the player and uploads a
 * profile, finishing through ConnectUploadAction. A blacklist code shows a dialog that finishes
 * through ConnectMaintenanceListener, while conflict and other codes finish at once. Each
 * finishing call is preceded by clearing AuthV4Impl.isInProgressSign.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Connect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class ConnectAction(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val provider: AuthV4ProviderAdapter,
        private val apiName: String,
        private val listener: AuthV4.AuthV4ConnectListener
) : (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit {
    override fun invoke(resultApi: ResultAPI, response: Connect, conflictPlayerInfo: AuthV4.PlayerInfo?) {
        if (resultApi.code == ResultAPI.Code.Success) {
            // The provider's info is keyed by its idpType, so linking the same type again replaces
            // the earlier entry; the player is then serialized and written to properties before
            // the global playerInfo is swapped.
            localPlayerInfo.providerInfoData[provider.idpType] = provider.myProviderInfo
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.playerInfo = localPlayerInfo
            // add case provider profile upload
            AuthV4Impl.uploadProfile(
                    localPlayerInfo,
                    provider,
                    ConnectUploadAction(
                            resultApi,
                            conflictPlayerInfo,
                            apiName,
                            listener
                    )
            )

        } else if (resultApi.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            // with(AuthV4Network) brings the showBlacklistDialog extension into scope for the
            // response body.
            with(AuthV4Network) { response.response.showBlacklistDialog(
                    resultApi,
                    ConnectMaintenanceListener(
                            conflictPlayerInfo,
                            apiName,
                            listener
                    )
            ) }

        } else if (resultApi.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            // 중복 계정
            AuthV4Impl.recentConflictPlayerInfo = conflictPlayerInfo
            // Unlike the generic branch, this one first keeps the conflicting player in
            // recentConflictPlayerInfo; both branches then finish with the same arguments.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, apiName, listener)

        } else {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, apiName, listener)
        }
    }
}
