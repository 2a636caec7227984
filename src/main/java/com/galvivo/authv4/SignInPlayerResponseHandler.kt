/*
 * Merges the provider list from a SignInPlayer response into a caller-supplied PlayerInfo, then
 * passes the result, the protocol and that same PlayerInfo to the callback. On success with data,
 * both provider maps are replaced by empty ones and refilled only from rows whose player_id
 * matches the player's id. A row that fails to parse is logged and skipped; any other exception
 * turns the result into an AuthV4InvalidResponseData failure.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.HashMap

internal class SignInPlayerResponseHandler(
    private val signInPlayer: Protocol<SignInPlayer>,
    private val callback: (responseResult: ResultAPI, protocol: SignInPlayer, playerInfo: PlayerInfo) -> Unit,
    private val playerInfo: PlayerInfo
) : (SignInPlayer) -> Unit {

    override fun invoke(protocol: SignInPlayer) {
        var responseResult = with(AuthV4Network) { protocol.response.toResultAPI() }

        if (protocol.response.isSuccess) {
            try {
                // When data is null, the maps are left as they were and the result stays the
                // server's.
                protocol.response.data?.let { jsonArray ->

                    playerInfo.providerInfoData = HashMap()
                    playerInfo.customProviderInfoData = HashMap()

                    for (i in 0 until jsonArray.length()) {
                        try {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val playerId = jsonObject.getLong("player_id")
                            val idpUserId = jsonObject.getString("idp_user_id")
                            val idpType = jsonObject.getString("idp_id")

                            val type = ProviderType.getProviderType(idpType)
                            // set the player's provider information.
                            // only valid player information such as HIVE and SOCIAL
                            if (playerInfo.playerId == playerId) {

                                // GUEST and AUTO links and user ids that are blank or "-1" are not
                                // stored. A later row of the same type overwrites an earlier one.
                                if (type == ProviderType.GUEST || type == ProviderType.AUTO) {
                                    continue
                                } else if (idpUserId.isBlank() || "-1" == idpUserId) {
                                    continue
                                }

                                if (type != null) {
                                    playerInfo.providerInfoData?.put(
                                        type,
                                        ProviderInfo(type, idpUserId)
                                    )
                                } else if (idpType.isNotBlank()) {
                                    playerInfo.customProviderInfoData?.put(
                                        idpType,
                                        ProviderInfo(
                                            idpType,
                                            idpUserId
                                        )
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invaild provider info. : ${jsonArray.toString(4)}")
                        }
                    }
                }
            } catch (e: Exception) {
                val errorMessage = "ResponseAuthSignInPlayer Exception: $e\n$signInPlayer"
                LoggerImpl.w(errorMessage)
                responseResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data: $errorMessage"
                )
            }
        }

        // The callback gets the same PlayerInfo even on failure, possibly with cleared or partly
        // refilled maps.
        callback.invoke(
            responseResult,
            protocol,
            playerInfo
        )
    }
}
