/*
 * Handles a finished Connect response. The converted result is passed on unchanged, except when it
 * reports a conflicting player. In that case the player already bound to the provider account is
 * read from the response data and handed to the callback with the request.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Connect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class ConnectHandler(private val callback : (result : ResultAPI, request : Connect, data: AuthV4.PlayerInfo?) -> Unit) : (Connect) -> Unit{
    override fun invoke(connect: Connect) {

        var result = with(AuthV4Network) { connect.response.toResultAPI() }
        var data : AuthV4.PlayerInfo? = null

        //conflictPlayer Process
        if(result.code == ResultAPI.Code.AuthV4ConflictPlayer){
            try{
                // If data is null, the conflict result is passed on with no player.
                connect.response.data?.let{ it ->
                    val player = AuthV4.PlayerInfo()
                    player.playerId = it.getLong("player_id")
                    val idpUserId = it.getString("idp_user_id")
                    val idpId = it.getString("idp_id")
                    val authType = AuthV4.ProviderType.getProviderType(idpId)
                    if(authType != null){
                        player.providerInfoData[authType] = AuthV4.ProviderInfo(authType, idpUserId)
                    }
                    else if(idpId.isNotBlank()){
                        //Custom Auth
                        player.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                    }
                    data = player
                }
            }
            catch (e : Exception){
                val errorMsg = "ResponseAuthConnect Exception: ${e}\n${connect}"
                LoggerImpl.w(AuthV4.TAG, errorMsg)
                LoggerImpl.wR(AuthV4.TAG, "ResponseAuthConnect Exception: ${e}")
                // A missing or mistyped key turns the conflict into
                // AuthV4ConflictPlayerHandlingFail. The full request text goes only to the w log;
                // wR gets just the exception.
                result  = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ConflictPlayerHandlingFail, "invaild CONFLICT_PLAYER data: $errorMsg")
            }
        }
        callback.invoke(result, connect, data)
    }
}
