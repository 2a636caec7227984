/*
 * Turns a finished UserMeEx request into one callback. The callback receives the response as a
 * ResultAPI, the request itself, and the parsed profile when the request succeeded.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property

class UserMeExResultHandler internal constructor(private val callback: ((ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit)) : (UserMeEx) -> Unit {

    override fun invoke(userMeExRequest: UserMeEx) {
        // On success the profile comes from the response JSON, and its vid is replaced with the
        // stored account vid. On failure the profile is null, but the callback still runs.
        val profile = if (userMeExRequest.response.isSuccess) {
            with(HiveGraph) { userMeExRequest.response.contentJSONObject.toProfileHive() }
                .apply { vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID) }
        } else {
            null
        }

        callback(with(HiveGraph) { userMeExRequest.response.toResultAPI() }, userMeExRequest, profile)
    }
}
