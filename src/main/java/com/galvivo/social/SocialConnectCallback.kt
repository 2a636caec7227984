/*
 * Forwards a social connect reply to the listener. Success passes through with the response JSON,
 * and any failure is reported as SocialHIVENetworkErrorGuestLogin with an empty message, still
 * carrying whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialConnectCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, SocialConnect?) -> Unit {
    override fun invoke(result: ResultAPI, instance: SocialConnect?) {
        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
