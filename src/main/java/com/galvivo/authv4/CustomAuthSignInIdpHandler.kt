/*
 * Builds the signed-in player from a successful custom-auth sign-in response and reports it, with
 * the provider id, to a single callback. The primary provider comes from data. Each usable entry
 * of the response's list then adds, or overwrites, a linked provider. A failure while reading any
 * required field turns the result into AuthV4InvalidResponseData and drops the player.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.CustomAuthSignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class CustomAuthSignInIdpHandler(private val callback : (result : ResultAPI, request : CustomAuthSignInIdp, info: AuthV4.PlayerInfo?, idpId : String?) -> Unit) : (CustomAuthSignInIdp) -> Unit{
    override fun invoke(customAuthSignInIdp: CustomAuthSignInIdp) {

        var result = with(AuthV4Network) { customAuthSignInIdp.response.toResultAPI() }
        // Null unless idp_id was read. Once read, it reaches the callback even if a later step
        // fails.
        var idpId : String? = null
        var info: AuthV4.PlayerInfo? = null

        // Only isSuccess is checked here. A null data object fails at the player id read, with the
        // message "player id is empty".
        if(customAuthSignInIdp.response.isSuccess){
            val player = AuthV4.PlayerInfo()
            try {

                val playerId = customAuthSignInIdp.response.data?.getLong("player_id") ?: throw Exception ("player id is empty")
                player.playerId = playerId

                val token =  customAuthSignInIdp.response.header["Authorization"]  as String? ?: throw Exception ("player token is empty")
                player.playerToken = token

                // A missing stored DID becomes an empty string, not a failure.
                player.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""


                val idpUserId = customAuthSignInIdp.response.data?.getString("idp_user_id") ?: throw Exception ("invaild provider user id.")
                idpId = customAuthSignInIdp.response.data?.getString("idp_id") ?: throw Exception ("invaild provider type.")

                val authType = AuthV4.ProviderType.getProviderType(idpId)
                if(authType != null){
                    //Main Auth
                    player.providerInfoData[authType] = AuthV4.ProviderInfo(authType, idpUserId)
                }
                else{
                    player.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                }

                // The list may repeat the primary provider. A later entry with the same type or
                // custom id replaces the earlier ProviderInfo in its map.
                customAuthSignInIdp.response.list?.let{

                    for (index in 0 until it.length()){
                        // Each entry is guarded on its own, so a malformed entry is logged and
                        // skipped while the remaining entries still load.
                        try {
                            it.getJSONObject(index).let{
                                val idpUserId = it.getString("idp_user_id")
                                val idpId = it.getString("idp_id")
                                val authType = AuthV4.ProviderType.getProviderType(idpId)
                                when(authType) {
                                    // Guest and auto entries never add a provider, even when they
                                    // carry a valid user id.
                                    AuthV4.ProviderType.GUEST, AuthV4.ProviderType.AUTO-> {
                                        // guest and auto providers are not added
                                    }
                                    else -> {
                                        // Entries whose user id is blank or exactly the string
                                        // "-1" add nothing.
                                        if(idpUserId.isNotBlank() && idpUserId != "-1"){
                                            //Main Auth
                                            if(authType != null){
                                                player.providerInfoData[authType] = AuthV4.ProviderInfo(authType, idpUserId)
                                            }
                                            else if(idpId.isNotBlank()){
                                                player.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUserId)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (e : Exception){
                            // Here it is the whole list, not the failing entry, so the log shows
                            // every entry indented by four spaces.
                            LoggerImpl.w("invaild provider info. : ${it.toString(4)}")
                        }

                    }
                }
                // Assigned only after all required fields were read, so any failure leaves info
                // null.
                info = player
            }
            catch( e : Exception){
                val errorMsg = "ResponseCustomAuthSignIn Exception: ${e}\n${customAuthSignInIdp}"
                LoggerImpl.w(errorMsg)
                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild player data. $errorMsg")

            }
        }
        // Called once on every path, including a non-success response.
        callback.invoke(result, customAuthSignInIdp, info, idpId)
    }
}
