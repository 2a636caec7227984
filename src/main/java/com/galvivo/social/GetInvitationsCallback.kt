/*
 * Forwards an invitations result to the listener. On success the JSON goes out with a fresh
 * default result. Any failure is replaced by a SocialHIVENetworkErrorGetFriends result with null
 * data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

// SocialHiveImpl.getInvitations 에서 사용됨.
internal class GetInvitationsCallback(
    private val listener: SocialHive.AsyncRequestListener
) : (ResultAPI, JSONObject?) -> Unit {

    override fun invoke(resultAPI: ResultAPI, jsonData: JSONObject?) {
        if (resultAPI.isSuccess)
            listener.onComplete(ResultAPI(), jsonData)
        else {
            val result = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")

            listener.onComplete(result, null)
        }
    }

}
