/*
 * Wraps the caller's own profile in a one-element list, caches it and passes it to the listener
 * with the original result. A success that carries no profile counts as failure and is reported as
 * SocialHIVEResponseFailGetMyProfile with no list. The UserMe argument is never read.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

// SocialHiveImpl.getMyProfile 에서 사용됨.
internal class GetMyProfileCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, UserMe?, SocialHive.ProfileHive?) -> Unit {

    override fun invoke(resultAPI: ResultAPI, userMe: UserMe?, profileHive: SocialHive.ProfileHive?) {
        if (resultAPI.isSuccess && (profileHive != null)) {
            val list = ArrayList<SocialHive.ProfileHive>()
            list.add(profileHive)

            HiveUserCache.addProfile(profileHive)

            listener.onProfile(resultAPI, list)
        } else {
            val result = ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, "")
            listener.onProfile(result, null)
        }
    }

}
