/*
 * Converts the FriendsRejectRequest callback into a single onComplete call on the wrapped
 * AsyncRequestListener.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class FriendsRejectListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, FriendsRejectRequest?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: FriendsRejectRequest?) {

        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // Unsuccessful results are reported as the friends-reject-request network error, with
            // the response content forwarded exactly as on success, or null when the request or
            // its response is null.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRejectRequest, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
