/*
 * Forwards the reply of an UndefinedRequest to the listener. Success passes through with the
 * response JSON, while any failure is reported as SocialHIVENetworkErrorGuestLogin with an empty
 * message, still carrying whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UndefinedRequestCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, UndefinedRequest?) -> Unit {
    override fun invoke(result: ResultAPI, instance: UndefinedRequest?) {
        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
