/*
 * Turns the SaveDataDelete completion callback into an AsyncRequestListener call, carrying the
 * response's contentJSONObject on both paths.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class DeleteSaveDataListener(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, SaveDataDelete?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: SaveDataDelete?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // On failure the listener gets the save-data-delete network error with an empty
            // message instead of the original result.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDelete, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
