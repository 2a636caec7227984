/*
 * Bridges the AcaLoginPlayGamesServiceSet callback to an AsyncRequestListener: a success passes
 * the result straight through, and anything else swaps it for an error code.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class AcaLoginPlayGamesServiceSetListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, AcaLoginPlayGamesServiceSet?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: AcaLoginPlayGamesServiceSet?) {

        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // The original failure details are dropped, but the response content, which may be
            // null, still reaches the listener.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
