/*
 * Consumes an agreement response: failures are logged as warnings, and successes store the
 * logged-in vid as agreement info.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.Agreement
import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl

internal object AgreementLogHandler : (Agreement) -> Unit {
    override fun invoke(agreementResult: Agreement) {
        if (agreementResult.response.result.isFailure) LoggerImpl.w(
            Auth.TAG, "[Agreement] request failed : ${agreementResult.response.result}"
        )
        if (agreementResult.response.isSuccess) AuthImpl.setAgreementVidInfo(AuthImpl.getLoginedVid())
        // Runs after the success branch has read the vid and clears it whatever the outcome.
        AuthImpl.setLoginedVid("")
    }
}
