/*
 * Turns a SignIn response into a ResultAPI and, when the server reports success, a PlayerInfo
 * holding the player id, the Authorization header token and the stored DID. A missing id or token
 * replaces the result with an AuthV4InvalidResponseData failure and leaves the player null before
 * the callback runs.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignIn
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class SignInResponseHandler(private val callback: (responseResult: ResultAPI, protocol: SignIn, PlayerInfo?) -> Unit) :
    (SignIn) -> Unit {
    override fun invoke(protocol: SignIn) {
        var responseResult = with(AuthV4Network) { protocol.response.toResultAPI() }

        var player: PlayerInfo? = null
        if (protocol.response.isSuccess) {
            val playerInfo = PlayerInfo()
            try {
                val playerId = protocol.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")
                playerInfo.playerId = playerId

                val playerToken =
                    protocol.response.header["Authorization"]
                        ?: throw Exception("player token is empty")
                playerInfo.playerToken = playerToken

                // A missing stored DID falls back to an empty string rather than failing.
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                player = playerInfo
            } catch (e: Exception) {
                val errorMessage = "ResponseAuthSignIn Exception: $e\n$protocol"
                LoggerImpl.w(errorMessage)
                responseResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data. $errorMessage"
                )
            }
        }

        // Called on both the success and the failure path.
        callback.invoke(
            responseResult,
            protocol,
            player
        )
    }
}
