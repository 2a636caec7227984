/*
 * Forwards the SaveDataDownload outcome to an AsyncRequestListener, passing the response's
 * contentJSONObject whether or not the request succeeded.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class DownloadSaveDataListener(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, SaveDataDownload?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: SaveDataDownload?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // The incoming failure result is replaced by the save-data-download network error, and
            // a null request object gives null data.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDownload, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
