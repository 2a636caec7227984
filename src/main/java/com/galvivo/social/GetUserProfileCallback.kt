/*
 * Passes a single-user profile result to the listener without caching it. A failure becomes
 * RESPONSE_FAIL with the UserEx error message, if any, and a null list. Success forwards the
 * original result with a one-element list, or with null when no profile came back.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

// SocialHiveImpl.getUserProfile 에서 사용됨.
internal class GetUserProfileCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, UserEx?, SocialHive.ProfileHive?) -> Unit {

    override fun invoke(resultAPI: ResultAPI, userEx: UserEx?, profileHive: SocialHive.ProfileHive?) {
        if (resultAPI.isFailure) {
            listener.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userEx?.response?.errorMsg), null)
            return
        }

        var profileHiveList: ArrayList<SocialHive.ProfileHive>? = null
        if (profileHive != null) {
            profileHiveList = ArrayList()
            profileHiveList.add(profileHive)
        }
        listener.onProfile(resultAPI, profileHiveList)
    }

}
