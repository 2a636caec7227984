/*
 * Builds profiles from each JSON object in a finished Users response's uid list. It then calls
 * back with the ResultAPI, the request and the list.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.Users
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UsersResultHandler internal constructor(private val callback: ((ResultAPI, Users, ArrayList<SocialHive.ProfileHive>) -> Unit)) : (Users) -> Unit {

    override fun invoke(usersRequest: Users) {
        val profiles = ArrayList<SocialHive.ProfileHive>()
        val uidListJsonArray = usersRequest.response.uidListJsonArray
        // A missing array leaves the list empty, and the callback still runs.
        if (uidListJsonArray != null) {
            for (i in 0 until uidListJsonArray.length()) {
                val uidJsonObject = uidListJsonArray.optJSONObject(i)
                // Non-object entries are dropped, so the list may be shorter than the array.
                if (uidJsonObject != null) {
                    profiles.add(with(HiveGraph) { uidJsonObject.toProfileHive() })
                }
            }
        }

        callback(with(HiveGraph) { usersRequest.response.toResultAPI() }, usersRequest, profiles)
    }
}
