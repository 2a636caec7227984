/*
 * Turns a SignInIdp response into a ResultAPI and, on success, a PlayerInfo, then passes both with
 * the protocol to the callback. The player id comes from the response data, the token from the
 * Authorization header and the DID from stored properties. Provider entries come from both the
 * data's idp fields and the response list. A missing required field replaces the result with an
 * AuthV4InvalidResponseData failure and leaves the player null, while a bad list entry is only
 * logged and skipped.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class SignInIdpResponseHandler(
    private val callback: (responseResult: ResultAPI, protocol: SignInIdp, playerInfo: PlayerInfo?) -> Unit
) : (SignInIdp) -> Unit {

    override fun invoke(protocol: SignInIdp) {
        // Kept as var because a parse failure below overwrites the server's result.
        var responseResult = with(AuthV4Network) { protocol.response.toResultAPI() }

        var player: PlayerInfo? = null
        if (protocol.response.isSuccess) {
            val playerInfo = PlayerInfo()
            try {
                // Null data and a null id both end in the shared catch block rather than a
                // separate error path.
                val playerId = protocol.response.data?.getLong("player_id") ?: run {
                    throw Exception("player id is empty")
                }
                playerInfo.playerId = playerId

                val playerToken =
                    protocol.response.header["Authorization"]
                        ?: run {
                        throw Exception("player token is empty")
                    }
                playerInfo.playerToken = playerToken

                // A missing stored DID becomes an empty string instead of failing the sign-in.
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                val payloadIdpUserId = protocol.response.data?.getString("idp_user_id")
                    ?: run {
                        throw Exception("invaild provider user id.")
                    }
                val payloadIdpId = protocol.response.data?.getString("idp_id")
                    ?: run {
                        throw Exception("invaild provider type.")
                    }
                // Ids that ProviderType does not recognise are stored in the custom map under the
                // raw id string.
                val providerType = ProviderType.getProviderType(payloadIdpId)
                if (providerType != null) {
                    playerInfo.providerInfoData.put(
                        providerType,
                        ProviderInfo(providerType, payloadIdpUserId)
                    )
                } else {
                    playerInfo.customProviderInfoData.put(
                        payloadIdpId,
                        ProviderInfo(payloadIdpId, payloadIdpUserId)
                    )
                }

                // List entries are added after the primary provider, so an entry of the same type
                // replaces it. GUEST and AUTO entries and user ids that are blank or "-1" are
                // skipped, and an unknown type with a blank id is dropped.
                protocol.response.list?.let {
                    for (i in 0 until it.length()) {
                        try {
                            val jsonObject = it.getJSONObject(i)
                            val idpUserId = jsonObject.getString("idp_user_id")
                            val idpType = jsonObject.getString("idp_id")

                            val type = ProviderType.getProviderType(idpType)
                            // set the player's provider information.
                            // only valid player information such as HIVE and SOCIAL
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
                        } catch (e: Exception) {
                            // Only this entry is skipped and the loop continues; the log prints
                            // the whole list indented by 4.
                            LoggerImpl.w("invaild provider info. : ${it.toString(4)}")
                        }
                    }
                }

                // Set only after every required field parsed, so a caller never receives a player
                // missing its id or token.
                player = playerInfo
            } catch (e: Exception) {
                val errorMessage = "ResponseAuthSignInIdp Exception: $e\n$protocol"
                LoggerImpl.w(errorMessage)
                // Overrides even a server success, so the callback sees a failure with a null
                // player.
                responseResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data. $errorMessage"
                )
            }
        }

        callback.invoke(
            responseResult,
            protocol,
            player
        )
    }
}
