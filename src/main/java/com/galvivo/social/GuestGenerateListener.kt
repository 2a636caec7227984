/*
 * Relays the GuestGenerate callback to an AsyncRequestListener, forwarding the response's
 * jsonResponseData rather than the contentJSONObject used by the non-guest listeners.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class GuestGenerateListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, GuestGenerate?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: GuestGenerate?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.jsonResponseData)
        } else {
            // Failure maps to the guest-generate network error, and jsonResponseData is still
            // passed along.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestGenerate, "")
            listener.onComplete(networkErrorApi, other?.response?.jsonResponseData)
        }
    }
}
