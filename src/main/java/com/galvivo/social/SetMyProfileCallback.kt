/*
 * Reports a profile update outcome to the listener with null profile data. Success is rebuilt as a
 * plain Success result with an empty message, and a failure becomes
 * SocialHIVEResponseFailSetMyProfile, keeping the original result's message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserModify
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SetMyProfileCallback(private val listener: SocialHive.ProfileListener?) : (ResultAPI, UserModify?) -> Unit {
    override fun invoke(result: ResultAPI, instance: UserModify?) {

        if (result.isSuccess){
            listener!!.onProfile(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, ""), null)
        } else {
            listener!!.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSetMyProfile, result.getMessage()), null)
        }
    }
}
