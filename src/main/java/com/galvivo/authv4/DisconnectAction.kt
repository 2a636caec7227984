/*
 * Handles the server's answer to unlinking a provider from the local player. On success the
 * provider's entry is removed and the player persisted, then the provider is logged out and
 * DisconnectLogoutListener finishes. An unknown provider type finishes at once with an
 * invalid-parameter error. On failure a blacklist error shows a dialog finished by
 * DisconnectMaintenanceListener, and any other error finishes directly.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Disconnect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class DisconnectAction(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val providerType: AuthV4.ProviderType,
        private val apiName: String,
        private val listener: AuthV4.AuthV4DisconnectListener
) : (ResultAPI, Disconnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, response: Disconnect) {
        if (resultApi.isSuccess) {
            // 연동 해제 성공 시 해당 providerType에 대해 데이터 삭제
            localPlayerInfo.providerInfoData.remove(providerType)
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.playerInfo = localPlayerInfo

            // The local entry is already removed and saved at this point, so an unknown provider
            // type still leaves the player without it while the caller receives
            // AuthV4InvalidProviderType.
            val provider = AuthV4ProviderAdapter.getInstance(providerType)
            if (provider == null) {
                val link = "[disconnect] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, link)

                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onDisconnectFinish(
                        ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, link),
                        apiName,
                        listener
                )

            } else {
                // provider별 로그아웃 수행
                provider.logout(DisconnectLogoutListener(resultApi, apiName, listener))
            }

        } else {
            // Blacklist is detected here by errorCode against ResultAPI.BLACKLIST, whereas
            // ConnectAction compares code with AuthV4UserInBlacklist.
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                with(AuthV4Network) { response.response.showBlacklistDialog(
                        resultApi,
                        DisconnectMaintenanceListener(
                                apiName,
                                listener
                        )
                ) }
            } else {
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onDisconnectFinish(resultApi, apiName, listener)
            }
        }
    }

}
