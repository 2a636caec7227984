/*
 * Builds the coupon consume request from account, app and platform values and passes the parsed
 * response object to a callback.
 */
package com.galvivo.userengagement

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.userengagement.ConsumeCoupon
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.standalone.HiveLifecycle

object UserEngagementNetwork {
    fun consumeCoupon (couponCode : String , callback : (ConsumeCoupon) -> Unit){
        Protocol<ConsumeCoupon>().apply{
            // A failure while reading any value is only logged. The request is still sent with
            // whatever params were set before the throw.
            try{
                val vid = HiveLifecycle.account.vid
                // a missing or non-numeric vid is sent as user 0
                val user = (vid ?: "").toLongOrNull() ?: 0L
                setParam(HiveKeys.KEY_language, Platform.language)
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_server_id, Configuration.serverId)
                setParam(HiveKeys.KEY_coupon, couponCode)
                setParam(HiveKeys.KEY_user, user)
                setParam(HiveKeys.KEY_additionalinfo, PromotionImpl.getAdditionalInfo())
            } catch (e : Exception){
                Logger.w("Failed consumeCoupon()\nmessage: ${e.message}")
            }
            // The callback receives the ConsumeCoupon protocol object, and UserEngagementCoupon
            // checks its response for failure.
            request {
                callback(it)
            }
        }
    }
}
