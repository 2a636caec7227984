/*
 * Converts a finished UsersInfo request into a list of profiles, one for each JSON object in the
 * response's uid list. It then calls back with the ResultAPI, the request and that list.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UsersInfo
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UsersInfoResultHandler internal constructor(private val callback: ((ResultAPI, UsersInfo, ArrayList<SocialHive.ProfileHive>) -> Unit)) : (UsersInfo) -> Unit {

    override fun invoke(usersInfoRequest: UsersInfo) {
        val profiles = ArrayList<SocialHive.ProfileHive>()
        val uidListJsonArray = usersInfoRequest.response.uidListJsonArray
        // A null array gives an empty list, and the callback runs whether or not the request
        // succeeded.
        if (uidListJsonArray != null) {
            for (i in 0 until uidListJsonArray.length()) {
                val uidJsonObject = uidListJsonArray.optJSONObject(i)
                // Entries that are not JSON objects are skipped, so an array of object, number,
                // object yields two profiles.
                if (uidJsonObject != null) {
                    profiles.add(with(HiveGraph) { uidJsonObject.toProfileHive() })
                }
            }
        }

        callback(with(HiveGraph) { usersInfoRequest.response.toResultAPI() }, usersInfoRequest, profiles)
    }
}
