/*
 * Forwards a save-data upload reply to the listener. Success passes through with the response
 * JSON, while any failure is reported as SocialHIVENetworkErrorSaveDataUpload with an empty
 * message, still carrying whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UploadSaveDataCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, SaveDataUpload?) -> Unit {
    override fun invoke(result: ResultAPI, instance: SaveDataUpload?) {

        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
