/*
 * Turns a profile-upload completion into the single-argument callback: it logs the result tagged
 * with the provider's idpType, ignores the Upload value and forwards only the ResultAPI.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.Upload
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ProfileUploadCallback constructor(
    private val provider: AuthV4ProviderAdapter,
    private val callback: (resultApi: ResultAPI) -> Unit
) : (ResultAPI, Upload) -> Unit {
    override fun invoke(result: ResultAPI, upload: Upload) {
        LoggerImpl.d("[${provider.idpType}] uploadProfile: $result")
        callback(result)
    }
}
