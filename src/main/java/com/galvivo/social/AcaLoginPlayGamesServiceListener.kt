/*
 * Bridges the AcaLoginPlayGamesService callback to an AsyncRequestListener, always forwarding the
 * response's contentJSONObject.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class AcaLoginPlayGamesServiceListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, AcaLoginPlayGamesService?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: AcaLoginPlayGamesService?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // A failed call replaces the incoming result with a fixed error code and an empty
            // message, while any response JSON is still forwarded.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
