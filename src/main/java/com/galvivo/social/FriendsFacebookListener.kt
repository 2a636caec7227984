/*
 * Relays the FriendsFacebookRequest callback to an AsyncRequestListener with the response's
 * contentJSONObject.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class FriendsFacebookListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, FriendsFacebookRequest?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: FriendsFacebookRequest?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // Failures report the same friends-request error code that FriendsListener uses, so
            // the listener cannot tell these two requests apart by code alone.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
