/*
 * Forwards a guest save-data status reply to the listener. A success passes through unchanged, and
 * any failure is reported as SocialHIVENetworkErrorGuestStatusSaveData with an empty message,
 * still carrying whatever response JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class GuestStatusSaveDataCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, GuestStatusSaveData?) -> Unit {
    override fun invoke(result: ResultAPI, instance: GuestStatusSaveData?) {

        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
