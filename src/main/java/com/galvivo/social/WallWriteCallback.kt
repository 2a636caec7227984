/*
 * Forwards a wall write reply to the listener. Success passes through with the response JSON, and
 * any failure is reported as SocialHIVENetworkErrorWallWrite with an empty message, still carrying
 * whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class WallWriteCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, WallWrite?) -> Unit {
    override fun invoke(result: ResultAPI, instance: WallWrite?) {

        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
