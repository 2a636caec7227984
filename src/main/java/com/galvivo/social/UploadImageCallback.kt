/*
 * Forwards an image upload reply to the listener. Success passes through with the response JSON,
 * and any failure is reported as SocialHIVENetworkErrorUploadImage with an empty message, still
 * carrying whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UploadImageCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, UploadImage?) -> Unit {
    override fun invoke(result: ResultAPI, instance: UploadImage?) {

        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUploadImage, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
