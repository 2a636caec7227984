/*
 * Wraps the UaUser response body in an AppInvitationData and passes it, with the reply, to the
 * wrapped callback on every path.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaUser
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal class PromotionNetworkUaUserCallback(private val callback : (UaUser, Promotion.AppInvitationData?) -> Unit) : (UaUser) -> Unit {
    override operator fun invoke(it: UaUser) {
        // Stays null when the response failed or parsing threw, so the callback must accept a null
        // payload.
        var data : Promotion.AppInvitationData? = null
        if(it.response.isSuccess) {
            try {
                data = Promotion.AppInvitationData(it.response.contentJSONObject.toString())
            } catch (e : Exception){
                e.printStackTrace()
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaUser Exception: $e")
            }
        }

        callback(it, data)
    }
}
