/*
 * Passes a finished UserMeNotification request to the callback, together with its response
 * converted to a ResultAPI through HiveGraph.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI

class UserMeNotificationResultHandler internal constructor(private val callback: ((ResultAPI, UserMeNotification) -> Unit)) : (UserMeNotification) -> Unit {

    override fun invoke(userMeNotification: UserMeNotification) {
        callback(with(HiveGraph) { userMeNotification.response.toResultAPI() }, userMeNotification)
    }
}
