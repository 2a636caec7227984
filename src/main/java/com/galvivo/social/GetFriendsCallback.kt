/*
 * Attaches vids to a friend list and hands it to the listener. On success it collects each
 * profile's uid and asks the login center for the matching vids. It writes each vid onto the
 * profile at the same index, caches the profiles and passes them with the original result. A
 * failed first result, a failed vid response or an exception raised while building or sending the
 * request ends with a null list.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthNetwork

// SocialHiveImpl.getFriends 에서 사용됨.
internal class GetFriendsCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {

    override fun invoke(resultAPI: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultAPI.isSuccess) {
            try {
                val uidList: ArrayList<String> = ArrayList()
                for (profileHive in profileList)
                    // A missing uid is sent as an empty string, so the uid list keeps one entry
                    // per profile and stays index-aligned with the returned vids.
                    uidList.add(profileHive.uid ?: "")

                AuthNetwork.LoginCenter.getVid(uidList).request { getVid ->
                    if (getVid.response.isSuccess) {
                        try {
                            val uidListSize = uidList.size
                            val vidListSize = getVid.response.vidList.size
                            // Vids are paired with profiles only by position, so they are applied
                            // only when both sizes match and are nonzero. For 3 uids and 2 vids
                            // none are set, but the profiles are still cached and returned.
                            if ((uidListSize == vidListSize) && (vidListSize > 0)) {
                                for (i in 0 until vidListSize) {
                                    val vid: String = getVid.response.vidList[i]
                                    val profile = profileList[i]

                                    profile.vid = vid
                                }
                            }

                            HiveUserCache.addProfiles(profileList)

                            listener.onProfile(resultAPI, profileList)
                        } catch (e: Exception) {
                            // Profiles that got a vid before the exception keep it, and the list
                            // is still passed along with the INVALID_PARAM result.
                            e.printStackTrace()
                            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")

                            listener.onProfile(result, profileList)
                        }
                    } else {
                        val result = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
                        listener.onProfile(result, null)
                    }
                }
            } catch (e: Throwable) {
                // Catches Throwables raised while building the uid list or issuing the vid
                // request.
                e.printStackTrace()
                val result = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")

                listener.onProfile(result, null)
            }
        } else {
            val result = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
            listener.onProfile(resultAPI, null)
        }
    }

}
