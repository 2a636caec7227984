/*
 * Relays the FriendsRequest callback to an AsyncRequestListener, forwarding the response content
 * unchanged on success.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class FriendsListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, FriendsRequest?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: FriendsRequest?) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // On failure the original result is discarded in favour of the friends-request network
            // error, but the response JSON, if any, is still delivered.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
