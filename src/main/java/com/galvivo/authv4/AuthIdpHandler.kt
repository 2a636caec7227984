/*
 * Turns a finished AuthIdp response into a ResultAPI plus player details and passes them to a
 * single callback. The result starts as the response's own conversion. Only when the transport
 * result and the response both report success, and the JSON body has a data field, are the player
 * id, provider user id and provider id read. A PlayerInfo is then built from those values, the
 * Authorization header and the stored DID.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.authv4.AuthIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class AuthIdpHandler(private val callback : (result : ResultAPI, playerId : Long, idpUserId : String, idpId : String, player: AuthV4.PlayerInfo?) -> Unit) : (AuthIdp) -> Unit{
    override fun invoke(request: AuthIdp) {
        var result = with(AuthV4Network) { request.response.toResultAPI() }
        // These defaults reach the callback unchanged when the data branch is skipped. If reading
        // fails partway, the values read before the failure still reach it: for example, playerId
        // set but idpId still empty, with player null.
        var playerId =0L
        var idpUserId =""
        var idpId =""
        var player: AuthV4.PlayerInfo? = null

        if (request.response.result.isSuccess && request.response.isSuccess && request.response.contentJSONObject.has("data")) {
            val playerInfo = AuthV4.PlayerInfo()
            try{
                LoggerImpl.i(AuthV4.TAG, "[AuthV4Network] getAuthIdp, response - set playerId userId idpId")
                // If data is null, nothing is read here. With a token present, a player is still
                // built, with playerId 0 and an empty idpId.
                request.response.data?.let {
                    playerId = it.getLong(HiveKeys.KEY_player_id.value)
                    idpUserId = it.getString(HiveKeys.KEY_idp_user_id.value)
                    idpId = it.getString(HiveKeys.KEY_idp_id.value)
                }

                playerInfo.playerId = playerId
                // A missing Authorization header throws, and no player is reported.
                val token =  request.response.header["Authorization"]  as String? ?: throw Exception ("player token is empty")
                playerInfo.playerToken = token
                playerInfo.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""

                // A recognised id goes into providerInfoData, keyed by its type. Any id that
                // getProviderType does not recognise, even an empty one, is stored under its raw
                // string in customProviderInfoData.
                val authType = AuthV4.ProviderType.getProviderType(idpId)
                if(authType != null){
                    //Main Auth
                    playerInfo.providerInfoData[authType] = AuthV4.ProviderInfo(authType, idpUserId)
                }
                else{
                    playerInfo.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                }

                // Set only after every field is read, so a partly filled player never reaches
                // the callback.
                player = playerInfo
            } catch (e: Exception) {
                // As in the other handlers, a missing key or token turns the success into an
                // AuthV4InvalidResponseData failure.
                LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdp response Exception: ${e}")
                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "getAuthIdp invalid response data. $e")
            }
        }
        // Called exactly once, whether the data branch succeeded, failed or was skipped.
        callback.invoke(result, playerId, idpUserId, idpId, player)
    }
}
