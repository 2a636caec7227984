/*
 * Hands a finished UserModify request to the callback, along with its response converted to a
 * ResultAPI.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserModify
import com.galvivo.ResultAPI

class UserModifyResultHandler internal constructor(private val callback: ((ResultAPI, UserModify) -> Unit)) : (UserModify) -> Unit {

    override fun invoke(userModify: UserModify) {
        callback(with(HiveGraph) { userModify.response.toResultAPI() }, userModify)
    }
}
