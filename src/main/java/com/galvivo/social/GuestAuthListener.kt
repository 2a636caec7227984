/*
 * Continues a guest login chain from the reply to a guest-auth request. When that reply carries
 * both public_key and signature, it builds a GuestLoginParam with the stored guestUid and calls
 * SocialHiveImpl.requestGuestLogin with the caller's listener, which then receives the login
 * outcome. A missing key, a read failure or null data ends the chain instead, with the guest-auth
 * network error and null data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class GuestAuthListener(private val guestAuthParam: SocialHive.GuestAuthParam,
                        private val listener: SocialHive.AsyncRequestListener) : SocialHive.AsyncRequestListener {
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        // With null response data the chain ends with the guest-auth error, so the caller's listener
        // is still called in that case.
        responseJsonData?.let {
            val param = guestAuthParam
            val listener = listener

            // The incoming result code is never checked, so only the presence of both keys decides
            // whether login goes ahead.
            if (it.has("public_key") && it.has("signature")) {
                val loginParam = SocialHive.GuestLoginParam()
                try {
                    val publicKey = it.getString("public_key")
                    loginParam.publicKey = publicKey

                    val signature = it.getString("signature")
                    loginParam.signature = signature

                    loginParam.guestUid = param.guestUid

                    SocialHiveImpl.requestGuestLogin(loginParam, listener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
                }
            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
            }
        } ?: listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
    }
}
