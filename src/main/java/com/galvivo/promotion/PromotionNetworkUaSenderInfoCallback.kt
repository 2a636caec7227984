/*
 * Converts a UaSenderInfo reply into an AppInvitationSenderInfo and passes both to the wrapped
 * callback, which runs on every path. A failed response yields result code -1. A successful one
 * carries result_code, plus sender_vid when a result object exists.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal class PromotionNetworkUaSenderInfoCallback(private val callback : (UaSenderInfo, Promotion.AppInvitationSenderInfo) -> Unit) : (UaSenderInfo) -> Unit {
    override operator fun invoke(it: UaSenderInfo) {
        if(it.response.isSuccess) {
            val info : Promotion.AppInvitationSenderInfo = try {
                if(it.response.contentJSONObject.has("result")) {
                    val result = it.response.contentJSONObject.getInt("result_code")
                    val senderVid = it.response.contentJSONObject.getJSONObject("result").getString("sender_vid")

                    Promotion.AppInvitationSenderInfo(result, senderVid)
                } else {
                    val result = it.response.contentJSONObject.getInt("result_code")

                    Promotion.AppInvitationSenderInfo(result)
                }
            } catch (e : Exception) {
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaSenderInfo Exception: $e")
                Promotion.AppInvitationSenderInfo(-1)
            }

            callback.invoke(it, info)
        }
        else {
            callback.invoke(it, Promotion.AppInvitationSenderInfo(-1))
        }
    }
}
