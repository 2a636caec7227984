/*
 * Finishes a conflict-selection sign-in once the profile upload returns. It passes on the earlier
 * selection result and player; the upload's own result is ignored.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class SelectConflictUploadCallback(
    private val resultApi: ResultAPI,
    private val pinfo: AuthV4.PlayerInfo,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : (ResultAPI) -> Unit {
    override fun invoke(apiResult: ResultAPI) {
        AuthV4Impl.onSignInFinish(resultApi, pinfo, apiName, listener)
    }

}
