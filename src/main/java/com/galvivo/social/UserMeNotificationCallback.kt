/*
 * Forwards a UserMeNotification reply to the listener. Success passes the result through with the
 * response JSON, and any failure is reported as SocialHIVENetworkErrorUserMeNotification with an
 * empty message, still carrying whatever JSON arrived.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UserMeNotificationCallback(private val listener: SocialHive.AsyncRequestListener?) : (ResultAPI, UserMeNotification?) -> Unit {
    override fun invoke(result: ResultAPI, instance: UserMeNotification?) {

        if (result.isSuccess) {
            listener!!.onComplete(result, instance?.response?.contentJSONObject)
        } else {
            listener!!.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, ""),
                    instance?.response?.contentJSONObject)
        }
    }
}
