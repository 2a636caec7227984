/*
 * Completes the extended my-profile request. After a successful first result it looks up the
 * profile's uid through HiveGraph.profileGetUserEx and copies image and name from the matching
 * user. It then caches the profile and passes it as a one-element list with a default success
 * result. A failed first result or a nonzero graph code is reported as RESPONSE_FAIL, carrying the
 * error message from userMeEx when there is one.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

// SocialHiveImpl.getMyProfileEx 에서 사용됨.
internal class GetMyProfileExCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, UserMeEx?, SocialHive.ProfileHive?) -> Unit {

    override fun invoke(resultAPI: ResultAPI, userMeEx: UserMeEx?, profileHive: SocialHive.ProfileHive?) {
        if (resultAPI.isFailure) {
            listener?.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userMeEx?.response?.errorMsg), null)
            return
        }

        val uidList = ArrayList<String?>()
        // A null profile still sends a one-entry list holding null. The null case is only turned
        // into a failure after the graph call answers.
        uidList.add(profileHive?.uid)

        HiveGraph.profileGetUserEx(uidList) { code, response, data ->
            if (code != 0) {
                listener?.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userMeEx?.response?.errorMsg), null)
                return@profileGetUserEx
            }

            data.forEach { user ->
                if (profileHive?.uid.equals(user.userId)) {
                    profileHive?.picture = user.profileImg
                    profileHive?.profileImageUrl = user.profileImg
                    profileHive?.userName = user.profileName
                }
            }

            if (profileHive != null) {
                val list = ArrayList<SocialHive.ProfileHive>()
                list.add(profileHive)

                HiveUserCache.addProfile(profileHive)

                listener?.onProfile(ResultAPI(), list)
            } else {
                val result = ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, "")
                listener.onProfile(result, null)
            }
        }
    }

}
