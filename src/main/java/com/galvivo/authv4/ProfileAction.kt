/*
 * Applies a profile lookup to the local player and then reports it: on success the entry whose
 * playerId matches the local player supplies a new name and image, which are persisted and
 * published. The listener is always called afterwards on the main looper with the unmodified
 * result and list, even on failure or a null list.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import java.util.ArrayList

internal class ProfileAction(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val apiName: String,
        private val listener: AuthV4.AuthV4GetProfileListener
) : (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit {
    override fun invoke(resultApi: ResultAPI, profileList: ArrayList<AuthV4.ProfileInfo>?) {
        if (resultApi.isSuccess && profileList != null) {
            // 현재 플레이어의 프로필로 로컬 플레이어 정보 갱신
            profileList.find { item -> localPlayerInfo.playerId == item.playerId }?.let { provider ->
                localPlayerInfo.playerName = provider.playerName
                localPlayerInfo.playerImageUrl = provider.playerImageUrl
                // The name and image fields are already changed even when serialize returns null;
                // only storing and replacing AuthV4Impl.playerInfo are skipped then.
                localPlayerInfo.serialize()?.let { dataString ->
                    Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, dataString)
                    Property.INSTANCE.writeProperties()
                    AuthV4Impl.playerInfo = localPlayerInfo
                }
            }
        }

        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(
                    AuthV4.TAG,
                    apiName,
                    resultApi.toString()
            )
            listener.onAuthV4GetProfile(
                    resultApi,
                    profileList
            )
        }
    }
}
