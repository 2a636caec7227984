/*
 * Delivers the GuestKey outcome and the response's jsonResponseData to an AsyncRequestListener in
 * one onComplete call.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class GuestKeyListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, GuestKey?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: GuestKey?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.jsonResponseData)
        } else {
            // A failed request is reported with the guest-key network error code and an empty
            // message, replacing the incoming result.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestKey, "")
            listener.onComplete(networkErrorApi, other?.response?.jsonResponseData)
        }
    }
}
