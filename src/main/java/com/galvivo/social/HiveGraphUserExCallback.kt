/*
 * Reports a completed UserEx request to a three-argument callback: the ResultAPI derived by
 * HiveGraph, the request itself, and a ProfileHive parsed from the response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import kotlin.jvm.internal.Lambda

internal class HiveGraphUserExCallback(
    private val callback: (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit
    ) : Lambda<Unit>(1), (UserEx) -> Unit {
    override fun invoke(it: UserEx) {
        var hive: SocialHive.ProfileHive? = null
        // On a failed response no content is parsed, so the profile argument stays null.
        if (it.response.isSuccess) {
            hive = with(HiveGraph) { it.response.contentJSONObject.toProfileHive() }
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, hive)
    }
}
