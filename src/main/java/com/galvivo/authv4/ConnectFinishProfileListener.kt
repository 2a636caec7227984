/*
 * Handles the profile lookup that follows an account connect. When the first returned profile has
 * the local player's ID, it copies the name and image URL into the local player, persists its
 * serialized form and makes it the current player. Either way, it logs this lookup's result and
 * passes it with the conflict player to the listener on the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class ConnectFinishProfileListener(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val apiName: String,
    private val listener: AuthV4.AuthV4ConnectListener?,
    private val conflictPlayer: AuthV4.PlayerInfo?
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        if (result.isSuccess && profileInfoList != null) {
            val profileInfo = profileInfoList[0]
            if (localPlayerInfo.playerId == profileInfo.playerId) {
                localPlayerInfo.playerName = profileInfo.playerName
                localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl

                val serialize = localPlayerInfo.serialize()
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serialize)
                Property.INSTANCE.writeProperties()

                AuthV4Impl.playerInfo = localPlayerInfo
            }
        }
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener?.onAuthV4Connect(result, conflictPlayer)
        }
    }
}
