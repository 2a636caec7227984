/*
 * Finishes a sign-in once its profile upload returns: the upload result is only logged with the
 * idp id, and the listener gets the sign-in result and player given at construction.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.Upload
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class UploadCompleteAction(
        private val idpId: String,
        private val resultApi: ResultAPI,
        private val playerInfo: AuthV4.PlayerInfo,
        private val apiName: String,
        private val listener: AuthV4.AuthV4SignInListener
) : (ResultAPI, Upload) -> Unit {
    override fun invoke(uploadResultApi: ResultAPI, uploadResult: Upload) {
        LoggerImpl.d("[$idpId] uploadProfile: $uploadResultApi")
        // Unlike the connect and disconnect actions, this path does not touch isInProgressSign.
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, apiName, listener)
    }
}
