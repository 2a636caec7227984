/*
 * Ends a successful connect once the profile upload returns: the upload result is ignored, the
 * flag is cleared, and the original connect result is reported.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class ConnectUploadAction(
        private val resultApi: ResultAPI,
        private val conflictPlayerInfo: AuthV4.PlayerInfo?,
        private val apiName: String,
        private val listener: AuthV4.AuthV4ConnectListener
): (ResultAPI) -> Unit {
    override fun invoke(result: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, apiName, listener)
    }
}
