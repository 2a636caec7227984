/*
 * Turns a finished UserMe request into one callback. The callback receives the ResultAPI, the
 * request, and on success a profile parsed from the response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

class UserMeResultHandler internal constructor(private val callback: ((ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit)) : (UserMe) -> Unit {

    override fun invoke(userMeRequest: UserMe) {

        // The parsed profile takes its vid from the stored account vid, not from the response. A
        // failed response gives a null profile.
        val profile = if (userMeRequest.response.isSuccess) {
            with(HiveGraph) { userMeRequest.response.contentJSONObject.toProfileHive() }
                .apply { vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID) }
        } else {
            null
        }

        callback(with(HiveGraph) { userMeRequest.response.toResultAPI() }, userMeRequest, profile)
    }
}
