/*
 * Passes the FriendsReceiveList result and the response's contentJSONObject on to an
 * AsyncRequestListener.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class FriendsReceiveListListener(private val listener: SocialHive.AsyncRequestListener)
    : Function2<ResultAPI, FriendsReceiveList?, Unit> {

    override fun invoke(resultApi: ResultAPI, other: FriendsReceiveList?) {

        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, other?.response?.contentJSONObject)
        } else {
            // Any unsuccessful result, whatever its own code, becomes the friends-receive-list
            // network error with an empty message, and the data argument is unaffected.
            val networkErrorApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsReceiveList, "")
            listener.onComplete(networkErrorApi, other?.response?.contentJSONObject)
        }
    }
}
